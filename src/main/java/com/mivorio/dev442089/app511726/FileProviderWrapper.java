package com.mivorio.dev442089.app511726;

import android.support.v4.content.FileProvider;

/**
 * Wrapper for FileProvider.
 */
public class FileProviderWrapper extends FileProvider {
}
