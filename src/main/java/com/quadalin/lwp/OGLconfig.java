package com.quadalin.lwp;

/**
 * The EGL config chooser that WallpaperService keeps a field for; nothing assigns or calls it.
 */
public class OGLconfig {
}
