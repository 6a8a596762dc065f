package com.melvitix.voice.sdk.download;

import android.os.AsyncTask;

import java.io.File;

/**
 * Background download of a URL into a local file.
 */
public abstract class AbstractAsyncImageTask extends AsyncTask<String, Object, File> {
}
