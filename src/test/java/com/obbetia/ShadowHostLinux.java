/*
 * Replaces libcore's open: opening a missing path without O_CREAT throws ErrnoException with
 * ENOENT, as a device does. An open with O_CREAT, or of a file that exists, goes on to
 * Robolectric's own open.
 */
package com.obbetia;

import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.File;
import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

/**
 * Host wiring (GUIDE.md): Robolectric's open() creates any file it is asked to read, so BitmapFactory.decodeFile of
 * a URL (LocalFilePhotoLoader) left empty files in the working directory. As on a device, a missing file opened
 * without O_CREAT fails with ENOENT.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class ShadowHostLinux extends ShadowLinux {
	@Override
	@Implementation
	protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
		if ((flags & OsConstants.O_CREAT) == 0 && !new File(path).exists())
			throw new ErrnoException("open", OsConstants.ENOENT);
		return super.open(path, flags, mode);
	}
}
