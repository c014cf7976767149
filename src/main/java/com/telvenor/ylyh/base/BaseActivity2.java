package com.telvenor.ylyh.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's screens: a support FragmentActivity that hands its subclasses the application
 * object, the support loader manager for their server calls, and the image loader.
 */
public class BaseActivity2 extends FragmentActivity {

    public YlyhApplication application;
    protected LoaderManager loaderManager;
    protected ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = YlyhApplication.getInstance();
        loaderManager = getSupportLoaderManager();
        imageLoader = ImageLoader.getInstance();
    }
}
