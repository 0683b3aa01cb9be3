/*
 * Chooses once, when the class loads, an HttpClient factory by reading the platform SDK level
 * through reflection, and hands the same object to every getInstance caller. On level 8 or higher
 * it creates AndroidHttpClient instances and closes them; below that it creates DefaultHttpClient
 * instances and shuts down their connection manager.
 */
package com.zalrano.util;

import android.annotation.TargetApi;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import java.lang.reflect.Field;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * Used to remove API boundary compile error.
 */
public abstract class ApiCompatibility {

    static
    {
        // If SDK_INT cannot be read, this fallback selects the level 8 variant.
        int version = 8; // used when SDK_INT cannot be read
        try
        {
            Field field = Build.VERSION.class.getDeclaredField("SDK_INT");
            version = field.getInt(null);
        }
        catch(Throwable e){}
        
        if (version >= 8)
        {
            insatance = new ApiVersion8();
        }
        else
        {
            insatance = new ApiVersion8_();
        }
    }
    
    /**
     * Declared without an initializer, so the value assigned by the static block above survives;
     * an initializer here would run afterwards and replace it.
     */
    private static ApiCompatibility insatance;
    public static ApiCompatibility getInstance()
    {
        return insatance;
    }
    
    
    public abstract HttpClient newHttpClient(String userAgent);
    public abstract void close(HttpClient httpclient);
    
    @TargetApi(8)
    private static class ApiVersion8 extends ApiCompatibility
    {
        @Override
        public HttpClient newHttpClient(String userAgent) 
        {
            return AndroidHttpClient.newInstance(userAgent);
        }

        @Override
        public void close(HttpClient httpclient) 
        {
            // Only AndroidHttpClient instances are closed; any other client passed in is left as
            // it is.
            if(httpclient != null && httpclient instanceof AndroidHttpClient)
            {
                ((AndroidHttpClient)httpclient).close();
            }
        }
    }
    
    private static class ApiVersion8_ extends ApiCompatibility
    {
        @Override
        public HttpClient newHttpClient(String userAgent)
        {
            return new  DefaultHttpClient();
        }

        @Override
        public void close(HttpClient httpclient)
        {
            // Shutting down the connection manager releases the connections of a
            // DefaultHttpClient, which has no close method of its own.
            if(httpclient != null && httpclient.getConnectionManager() != null)
            {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }
}
