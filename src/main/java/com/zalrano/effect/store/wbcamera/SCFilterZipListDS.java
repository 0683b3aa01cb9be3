/*
 * Supplies the item type for the generic zip effect list. Each item is an SCFilterItem filled by
 * convertZipJson, and CREATOR rebuilds a list from a Parcel through the Parcel constructor.
 */
package com.zalrano.effect.store.wbcamera;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.effect.datastructure.zip.AZipEffectListDS;

import org.json.JSONObject;

public class SCFilterZipListDS extends AZipEffectListDS<SCFilterItem> {

    public static final Parcelable.Creator<SCFilterZipListDS> CREATOR = new Parcelable.Creator<SCFilterZipListDS>() {

        @Override
        public SCFilterZipListDS createFromParcel(Parcel source) {
            return new SCFilterZipListDS(source);
        }

        @Override
        public SCFilterZipListDS[] newArray(int size) {
            return new SCFilterZipListDS[size];
        }

    };

    public SCFilterZipListDS(Parcel source) {
        super(source);
    }

    public SCFilterZipListDS() {
        super();
    }

    @Override
    protected SCFilterItem parseZipEffectItem(JSONObject o) {
        SCFilterItem data = new SCFilterItem();
        data.convertZipJson(o);
        return data;
    }

    @Override
    protected Class<SCFilterItem> getZipEffectItemClass() {
        return SCFilterItem.class;
    }
}
