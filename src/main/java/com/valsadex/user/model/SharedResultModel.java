/*
 * Carries the reward granted for a share: a numeric type code and an amount, filled from JSON or
 * from an Android Parcel. The code is kept as a raw int and turned into the REWARDTYPE enum only
 * when read. The amount is kept as a float whichever setter fills it.
 */
package com.valsadex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SharedResultModel extends BaseModel implements Parcelable
{
    public SharedResultModel(JSONObject jsonObject)
    {
        super(jsonObject);
    }

    private int RewardType;
    private float RewardValue;

    /**
     * Only the POINT code, 0, maps to POINT; every other value, such as 1, 2 or -1, falls through
     * to BALANCE.
     */
    public REWARDTYPE getRewardType()
    {
        if (RewardType == REWARDTYPE.POINT.getType())
        {
            return REWARDTYPE.POINT;
        }
        return REWARDTYPE.BALANCE;
    }

    public void setRewardType(int rewardType)
    {
        RewardType = rewardType;
    }

    public float getRewardValue()
    {
        return RewardValue;
    }

    /**
     * A whole reward comes through here, 3 becoming 3.0f; a fractional one through
     * setRewardValue(double).
     */
    public void setRewardValue(int rewardValue)
    {
        RewardValue = rewardValue;
    }

    /**
     * Narrows to float, so 0.1 is stored as about 0.100000001 and digits beyond roughly seven
     * significant places are lost.
     */
    public void setRewardValue(double rewardValue)
    {
        RewardValue = (float) rewardValue;
    }


    /**
     * Reads the int type first, then the float value, the same order writeToParcel uses.
     */
    protected SharedResultModel(Parcel in)
    {
        RewardType = in.readInt();
        RewardValue = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(RewardType);
        dest.writeFloat(RewardValue);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<SharedResultModel> CREATOR = new Creator<SharedResultModel>()
    {
        @Override
        public SharedResultModel createFromParcel(Parcel in)
        {
            return new SharedResultModel(in);
        }

        @Override
        public SharedResultModel[] newArray(int size)
        {
            return new SharedResultModel[size];
        }
    };

    /**
     * These codes must match the ints stored in RewardType; getRewardType compares only against
     * POINT's code.
     */
    public enum REWARDTYPE
    {
        POINT(0),
        BALANCE(1);

        int type;

        REWARDTYPE(int type)
        {
            this.type = type;
        }

        public int getType()
        {
            return type;
        }
    }
}
