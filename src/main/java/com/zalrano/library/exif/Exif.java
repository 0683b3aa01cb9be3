/*
 * Holds a photo's EXIF metadata and moves it between three forms: it is read from an image file
 * through ExifInterface, packed into and unpacked from a compact byte array with DataOutputStream
 * and DataInputStream, and exported as a JSONObject. The byte array is written and read field by
 * field in one fixed order, so getOutputByteArray and setInputByteArray must always change
 * together. Strings become empty strings before packing and before JSON export, and coordinates
 * are checked with AndroidUtil.isValidLocation before export.
 */
package com.zalrano.library.exif;

import android.annotation.TargetApi;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.zalrano.util.AndroidUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Exif {
    public String aperture;
    public String dateTime;
    public String exposureTime;
    public String focalLength;
    public int height;
    public int width;
    public int iso;
    public String make;
    public String model;
    public int orientation;
    public String whiteBalance;
    /**
     * Stay 0.0 when the file has no GPS tags or could not be opened.
     */
    public double latitude;
    public double longitude;
    /**
     * Both constructors set this to false; within this class only setInputByteArray assigns it
     * from data.
     */
    public boolean isCamera;

    public Exif() {
        this.isCamera = false;
    }

    @TargetApi(11)
    public Exif(String filePath) {
        this.isCamera = false;
        ExifInterface exifObj = null;
        // If the file cannot be read, the constructor returns early and every field keeps its
        // default: null strings, zero numbers and false.
        try {
            exifObj = new ExifInterface(filePath);
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        this.aperture = exifObj.getAttribute("FNumber");
        this.dateTime = exifObj.getAttribute("DateTime");
        this.exposureTime = exifObj.getAttribute("ExposureTime");
        this.focalLength = exifObj.getAttribute("FocalLength");
        float[] latLng = new float[2];
        // getLatLong fills latLng and returns true only when the file has usable GPS tags;
        // otherwise latitude and longitude keep 0.0.
        if (exifObj.getLatLong(latLng)) {
            this.latitude = latLng[0];
            this.longitude = latLng[1];
        }
        // A missing integer tag reads as 0 rather than throwing.
        this.height = exifObj.getAttributeInt("ImageLength", 0);
        this.width = exifObj.getAttributeInt("ImageWidth", 0);
        this.iso = exifObj.getAttributeInt("ISOSpeedRatings", 0);
        this.make = exifObj.getAttribute("Make");
        this.model = exifObj.getAttribute("Model");
        this.orientation = exifObj.getAttributeInt("Orientation", 0);
        this.whiteBalance = exifObj.getAttribute("WhiteBalance");
    }

    /**
     * Reads in exactly the order getOutputByteArray writes, and null data changes nothing. Height,
     * width and orientation are not in the format and keep their current values. If the data runs
     * short, the read throws EOFException, which is an IOException, so fields already read keep
     * their new values and the rest keep their old ones.
     */
    public void setInputByteArray(byte[] data) {
        if (data != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            try {
                this.aperture = dis.readUTF();
                this.dateTime = dis.readUTF();
                this.focalLength = dis.readUTF();
                this.make = dis.readUTF();
                this.model = dis.readUTF();
                this.whiteBalance = dis.readUTF();
                this.exposureTime = dis.readUTF();
                this.iso = dis.readInt();
                this.latitude = dis.readDouble();
                this.longitude = dis.readDouble();
                this.isCamera = dis.readBoolean();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Packs seven strings, then iso as 4 bytes, two 8-byte doubles and a 1-byte boolean. Each
     * string is a 2-byte length followed by modified UTF-8, so an object whose strings are all
     * empty packs to 7*2 + 4 + 8 + 8 + 1 = 35 bytes.
     */
    public byte[] getOutputByteArray() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // getString turns null into "" because writeUTF cannot write a null string.
            dos.writeUTF(getString(this.aperture));
            dos.writeUTF(getString(this.dateTime));
            dos.writeUTF(getString(this.focalLength));
            dos.writeUTF(getString(this.make));
            dos.writeUTF(getString(this.model));
            dos.writeUTF(getString(this.whiteBalance));
            dos.writeUTF(getString(this.exposureTime));
            dos.writeInt(this.iso);
            dos.writeDouble(this.latitude);
            dos.writeDouble(this.longitude);
            dos.writeBoolean(this.isCamera);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // If a write throws, the catch lets this return the bytes written before the failure.
        return bos.toByteArray();
    }

    private final String getString(String str) {
        if (!TextUtils.isEmpty(str))
            return str;
        return "";
    }

    public boolean hasExifGPS() {
        return AndroidUtil.isValidLocation(this.latitude, this.longitude);
    }

    /**
     * Returns a JSONObject, not a string. Null or empty strings become "". Coordinates are written
     * as strings in priority order: this object's own location if AndroidUtil.isValidLocation
     * accepts it, else the defaults if accepted, else "0" for both. For example, with no EXIF GPS
     * and accepted defaults 37.5 and 127.0, the keys hold "37.5" and "127.0".
     */
    public JSONObject convertExifToJsonString(double defaultLatitude, double defaultLongitude) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("aperture_value", TextUtils.isEmpty(this.aperture) ? "" : this.aperture);
            jo.put("datetime", TextUtils.isEmpty(this.dateTime) ? "" : this.dateTime);
            // The exposure time is exported under the key exposure_mode.
            jo.put("exposure_mode", TextUtils.isEmpty(this.exposureTime) ? "" : this.exposureTime);
            jo.put("focal_length", TextUtils.isEmpty(this.focalLength) ? "" : this.focalLength);
            jo.put("iso_speed_ratings", this.iso);
            jo.put("make", TextUtils.isEmpty(this.make) ? "" : this.make);
            jo.put("model", TextUtils.isEmpty(this.model) ? "" : this.model);
            jo.put("white_balance", TextUtils.isEmpty(this.whiteBalance) ? "" : this.whiteBalance);
            if (AndroidUtil.isValidLocation(this.latitude, this.longitude)) {
                jo.put("latitude", String.valueOf(this.latitude));
                jo.put("longitude", String.valueOf(this.longitude));
            } else if (AndroidUtil.isValidLocation(defaultLatitude, defaultLongitude)) {
                jo.put("latitude", String.valueOf(defaultLatitude));
                jo.put("longitude", String.valueOf(defaultLongitude));
            } else {
                jo.put("latitude", String.valueOf(0));
                jo.put("longitude", String.valueOf(0));
            }
            // These two keys are always present with empty values; no field feeds them.
            jo.put("shutter_speed_value", "");
            jo.put("color_space", "");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jo;
    }
}
