package com.mellavex.tools;

import androidx.core.content.FileProvider;

/**
 * Empty subclass of FileProvider, giving the manifest its own provider class name.
 */
public class GenericFileProvider extends FileProvider {
}
