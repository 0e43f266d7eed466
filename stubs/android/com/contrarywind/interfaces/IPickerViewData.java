/*
 * Stand-in for Android-PickerView (com.contrarywind / com.bigkoo.pickerview), which no registry
 * serves: the item interface of the options picker.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
