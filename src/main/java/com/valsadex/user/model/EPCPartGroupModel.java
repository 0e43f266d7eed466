/*
 * Holds one node of a part group tree: id, parent id, level, name and leaf flag as strings, plus
 * its child groups. Children arrive as a raw list through setChildren and become EPCPartGroupModel
 * objects only when getChildren is called.
 */
package com.valsadex.user.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * EPC部件Model
 */
public class EPCPartGroupModel extends BaseModel {

    /**
     * Cache filled by getChildren; once it has entries it is returned as is, and later setChildren
     * calls do not rebuild it.
     */
    private ArrayList<EPCPartGroupModel> children = new ArrayList<>();

    private String isLeaf;
    /**
     * 部件组层级。
     */
    private String partGroupLevel;
    /**
     * 部件组名称。
     */
    private String partGroupName;

    private String parentId;

    private String partGroupId;
    public ArrayList Children;

    public EPCPartGroupModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getPartGroupLevel() {
        return partGroupLevel;
    }

    public void setPartGroupLevel(String partGroupLevel) {
        this.partGroupLevel = partGroupLevel;
    }

    public String getPartGroupName() {
        return partGroupName;
    }

    public void setPartGroupName(String partGroupName) {
        this.partGroupName = partGroupName;
    }

    public String getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(String isLeaf) {
        this.isLeaf = isLeaf;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPartGroupId() {
        return partGroupId;
    }

    public void setPartGroupId(String partGroupId) {
        this.partGroupId = partGroupId;
    }

    public ArrayList<EPCPartGroupModel> getChildren() {
        // Builds only while the cache is empty, e.g. a raw list of 3 objects gives 3 models on the
        // first call and that same list afterwards.
        if (Children != null && children.isEmpty()) {
            for (int i = 0; i < Children.size(); i++) {
                children.add(new EPCPartGroupModel((JSONObject) Children.get(i)));
            }
        }
        return children;
    }

    public void setChildren(ArrayList children) {
        this.Children = children;
    }
}
