/*
 * Lets the user mark which areas of a vehicle were hit, using four car views (right, front, left,
 * back) in a ViewPager and five shared check boxes whose labels and states follow the page shown.
 * The ten areas come from the embedded JSON array, parsed once into allCollision.
 * initCollisionItems regroups them into one five-item list per view; lists share model objects, so
 * top, bottom and each corner show the same state on every page that has them. Checking a box
 * opens a level dialog; the chosen level lands in collidingParts under the area value, and
 * unchecking removes it. The inspect button hands that map to the next screen.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.model.CollisionItemModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class CollisionPartSelectActivity extends BaseActivity {
    private View leftView;
    private View rightView;
    private View frontView;
    private View backView;
    private String seriesName;
    private String orderId;
    private ViewPager viewPager;
    /**
     * Pages in the fixed order right, front, left, back; initCollisionItems builds its lists in
     * the same order, since both are read by the same page index.
     */
    private ArrayList<View> views = new ArrayList<View>();
    /**
     * Area value to chosen level; an area enters only after onActivityResult gets a level, and
     * this map is what the inspect button sends on.
     */
    private HashMap<String, String> collidingParts = new HashMap<String, String>();
    /**
     * Box most recently checked, kept so onActivityResult can reach its model through the tag once
     * the level dialog returns.
     */
    private CheckedTextView currentCheckingBox;
    /**
     * The five boxes reused on every page; box j always shows item j of the current page's list.
     */
    private ArrayList<CheckedTextView> checkBoxes = new ArrayList<CheckedTextView>();
    /**
     * One list per page in views order, each holding five items in box order.
     */
    private ArrayList<ArrayList<CollisionItemModel>> collisionItems = new ArrayList<ArrayList<CollisionItemModel>>();
    /**
     * The ten parsed areas in JSON order; null means not parsed yet, and reset sets it back to
     * null so the next regroup re-parses with every status false.
     */
    private ArrayList<CollisionItemModel> allCollision;
    private TextView vehicleText;
    /**
     * Ten areas, each with a value key, an initial unchecked status, a display name and an isTop
     * flag; only "bottom" has isTop false. initCollisionItems picks entries by index in this
     * order: 0 top, 4 bottom, 5 front, 9 back.
     */
    private String json = "[\n" +
            "    {\n" +
            "        \"value\":\"top\",\n" +
            "        \"status\":false,\n" +
            "        \"name\":\"顶部\",\n" +
            "        \"isTop\":true\n" +
            "    },\n" +
            "    {\n" +
            "        \"value\":\"midRight\",\n" +
            "        \"status\":false,\n" +
            "        \"name\":\"右侧\",\n" +
            "        \"isTop\":true\n" +
            "    },\n" +
            "    {\n" +
            "        \"value\":\"backRight\",\n" +
            "        \"status\":false,\n" +
            "        \"name\":\"右后\",\n" +
            "        \"isTop\":true\n" +
            "    },\n" +
            "    {\n" +
            "        \"value\":\"frontRight\",\n" +
            "        \"status\":false,\n" +
            "        \"name\":\"右前\",\n" +
            "        \"isTop\":true\n" +
            "    },\n" +
            "    {\n" +
            "        \"value\":\"bottom\",\n" +
            "        \"status\":false,\n" +
            "        \"name\":\"底部\",\n" +
            "        \"isTop\":false\n" +
            "    },\n" +
            "    {\n" +
            "        \"value\":\"front\",\n" +
            "        \"status\":false,\n" +
            "        \"name\":\"正前\",\n" +
            "        \"isTop\":true\n" +
            "    },\n" +
            "    {\n" +
            "        \"value\":\"frontLeft\",\n" +
            "        \"status\":false,\n" +
            "        \"name\":\"左前\",\n" +
            "        \"isTop\":true\n" +
            "    },\n" +
            "    {\n" +
            "        \"value\":\"midLeft\",\n" +
            "        \"status\":false,\n" +
            "        \"name\":\"左侧\",\n" +
            "        \"isTop\":true\n" +
            "    },\n" +
            "    {\n" +
            "        \"value\":\"backLeft\",\n" +
            "        \"status\":false,\n" +
            "        \"name\":\"左后\",\n" +
            "        \"isTop\":true\n" +
            "    },\n" +
            "    {\n" +
            "        \"value\":\"back\",\n" +
            "        \"status\":false,\n" +
            "        \"name\":\"正后\",\n" +
            "        \"isTop\":true\n" +
            "    }\n" +
            "]";

    /**
     * Order id and series name travel as extras and are read back in initData.
     */
    public static void start(Context context, String orderId, String seriesName) {
        Intent intent = new Intent(context, CollisionPartSelectActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("seriesName", seriesName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collision_part_select);
    }

    @Override
    protected void initViews() {
        vehicleText = findViewById(R.id.vehicleText);
        leftView = View.inflate(this, R.layout.ly_collision_car_left, null);
        rightView = View.inflate(this, R.layout.ly_collision_car_right, null);
        frontView = View.inflate(this, R.layout.ly_collision_car_front, null);
        backView = View.inflate(this, R.layout.ly_collision_car_back, null);
        views.add(rightView);
        views.add(frontView);
        views.add(leftView);
        views.add(backView);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPagerAdapter());
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Repaint the boxes and car images for the page now shown.
                synchronizeCheckState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The first idle state comes after the delayed scroll to page 1; it sends the
                // pager back to page 0 once, and showedPage stops later scrolls from doing the
                // same.
                if (!showedPage) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        viewPager.setCurrentItem(0, true);
                        showedPage = true;
                    }
                }
            }
        });
        // Box order matters: box j displays item j of each page list.
        checkBoxes.add(findViewById(R.id.checkBox1));
        checkBoxes.add(findViewById(R.id.checkBox2));
        checkBoxes.add(findViewById(R.id.checkBox3));
        checkBoxes.add(findViewById(R.id.checkBox4));
        checkBoxes.add(findViewById(R.id.checkBox5));
        // Must come after views and checkBoxes are filled, because it ends by calling
        // synchronizeCheckState on the current page.
        initCollisionItems();
        // After half a second, animate to page 1 (front); the scroll-state listener then returns
        // to page 0, so the car visibly turns once on entry.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(1, true);
            }
        }, 500);
    }

    /**
     * Becomes true once the initial scroll back to page 0 has started.
     */
    private boolean showedPage = false;
    Handler mainHandler = new Handler();

    /**
     * Parses json only when allCollision is null, so statuses set in earlier rounds are kept; then
     * builds the four page lists from it and refreshes the current page.
     */
    private void initCollisionItems() {
        try {
            if (allCollision == null) {
                allCollision = new ArrayList<CollisionItemModel>();
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    allCollision.add(new CollisionItemModel(array.optJSONObject(i)));
                }
            }
            // Page 0, right view: top, midRight, backRight, frontRight, bottom.
            ArrayList<CollisionItemModel> items = new ArrayList<CollisionItemModel>();
            items.add(allCollision.get(0));
            items.add(allCollision.get(1));
            items.add(allCollision.get(2));
            items.add(allCollision.get(3));
            items.add(allCollision.get(4));
            collisionItems.add(items);
            // Page 1, front view: top, front, frontRight, frontLeft, bottom; frontRight is the
            // same object as on page 0.
            items = new ArrayList<CollisionItemModel>();
            items.add(allCollision.get(0));
            items.add(allCollision.get(5));
            items.add(allCollision.get(3));
            items.add(allCollision.get(6));
            items.add(allCollision.get(4));
            collisionItems.add(items);
            // Page 2, left view: top, midLeft, frontLeft, backLeft, bottom.
            items = new ArrayList<CollisionItemModel>();
            items.add(allCollision.get(0));
            items.add(allCollision.get(7));
            items.add(allCollision.get(6));
            items.add(allCollision.get(8));
            items.add(allCollision.get(4));
            collisionItems.add(items);
            // Page 3, back view: top, back, backLeft, backRight, bottom.
            items = new ArrayList<CollisionItemModel>();
            items.add(allCollision.get(0));
            items.add(allCollision.get(9));
            items.add(allCollision.get(8));
            items.add(allCollision.get(2));
            items.add(allCollision.get(4));
            collisionItems.add(items);
            synchronizeCheckState(viewPager.getCurrentItem());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        // The title is set only when a series name was passed; orderId is stored as given.
        seriesName = getIntent().getStringExtra("seriesName");
        if (seriesName != null) {
            vehicleText.setText(seriesName);
        }
        orderId = getIntent().getStringExtra("orderId");
    }

    /**
     * Each box carries its area model as a tag, set in synchronizeCheckState. A checked box waits
     * for the level dialog, whose answer arrives in onActivityResult; an unchecked box is dropped
     * from collidingParts at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkBox1:
            case R.id.checkBox2:
            case R.id.checkBox3:
            case R.id.checkBox4:
            case R.id.checkBox5:
                CheckedTextView checkBox = (CheckedTextView) v;
                checkBox.setChecked(!checkBox.isChecked());
                CollisionItemModel item = (CollisionItemModel) v.getTag();
                item.setStatus(checkBox.isChecked());
                // Remember the box so the dialog's result can be tied back to its model.
                if (checkBox.isChecked()) {
                    currentCheckingBox = checkBox;
                    CollidingLevelDialogActivity.start(this);
                } else {
                    collidingParts.remove(item.getValue());
                    replaceCollisionItemFromAll(item);
                    initCollisionItems();
                }
                break;
            case R.id.resetBtn:
                // Reset drops the parsed models, so the next regroup re-parses json and every area
                // starts unchecked, and it clears the chosen levels.
                allCollision = null;
                collisionItems = new ArrayList<ArrayList<CollisionItemModel>>();
                collidingParts = new HashMap<String, String>();
                initCollisionItems();
                break;
            case R.id.inspectBtn:
                // Going on needs at least one area with a confirmed level.
                if (collidingParts.isEmpty()) {
                    showToast("请选择碰撞部位");
                    return;
                }
                CollisionAddVehiclePartActivity.start(this, collidingParts, orderId, seriesName);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the first entry in allCollision with the same value and puts item at that index,
     * keeping the order; for example a "front" item goes to index 5. With no match the list is
     * left as it was.
     */
    private void replaceCollisionItemFromAll(CollisionItemModel item) {
        for (int i = 0; i < allCollision.size(); i++) {
            if (item.getValue().equals(allCollision.get(i).getValue())) {
                allCollision.remove(i);
                allCollision.add(i, item);
                break;
            }
        }
    }

    /**
     * Pager positions run up to 100 × 4, so the position is reduced to a view index first. For
     * each box j it copies name, state, text colour and background from item j and tags the box
     * with the model. In the page view it looks up an ImageView tagged with the area value and
     * shows the item's paint image; areas with no such image on that view are passed over.
     */
    private void synchronizeCheckState(int position) {
        // For example pager position 6 gives 6 % 4 = 2, the left view and its list.
        position = position % views.size();
        ArrayList<CollisionItemModel> items = collisionItems.get(position);
        View view = views.get(position);
        for (int j = 0; j < checkBoxes.size(); j++) {
            CheckedTextView box = checkBoxes.get(j);
            CollisionItemModel item = items.get(j);
            box.setText(item.getName());
            box.setOnClickListener(this);
            box.setChecked(item.isStatus());
            box.setTag(item);
            box.setTextColor(getResources().getColor(item.getTextColor()));
            box.setBackgroundResource(item.getBackground());
            ImageView imageView = view.findViewWithTag(item.getValue());
            if (imageView != null) {
                imageView.setImageResource(item.getPaintImage());
            }
        }
    }

    /**
     * With data, the level is stored on the model of the box that opened the dialog, the model is
     * marked checked and recorded in collidingParts, and the pages are rebuilt. Other request
     * codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CollidingLevelDialogActivity.REQUEST_COLLIDING_LEVEL && data != null) {
            String level = data.getStringExtra("level");
            CollisionItemModel item = (CollisionItemModel) currentCheckingBox.getTag();
            item.setLevel(level);
            item.setStatus(true);
            replaceCollisionItemFromAll(item);
            collidingParts.put(item.getValue(), level);
            initCollisionItems();
        } else if (requestCode == CollidingLevelDialogActivity.REQUEST_COLLIDING_LEVEL) {
            // no level picked (cancel or back): the box is unchecked again
            ((CollisionItemModel) currentCheckingBox.getTag()).setStatus(false);
            initCollisionItems();
        }
    }

    /**
     * Pages repeat the four views; every position p shows views[p % 4], so the same View object is
     * added and removed as the user pages around.
     */
    class ViewPagerAdapter extends PagerAdapter {

        // Many pages over the four views so the car can be paged around in a loop
        @Override
        public int getCount() {
            return 100 * views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // For example position 5 maps to index 1, the front view; full-size layout params are
            // set each time before it is added.
            View view = views.get(position % views.size());
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that this position mapped to.
            container.removeView(views.get(position % 4));
        }
    }
}
