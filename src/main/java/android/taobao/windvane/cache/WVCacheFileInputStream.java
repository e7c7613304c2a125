/*
 * A FileInputStream that opens either a File or a FileDescriptor, and whose close() returns
 * normally instead of throwing a checked IOException.
 */
package android.taobao.windvane.cache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * Desc: 用来支持传入File路径，以及传入FD
 */
public class WVCacheFileInputStream extends FileInputStream {

	public WVCacheFileInputStream(FileDescriptor fd) {
		super(fd);
	}

	public WVCacheFileInputStream(File file) throws FileNotFoundException {
		super(file);
		file.getName();
	}

	/**
	 * close方法不需要抛出异常
	 */
	@Override
    public void close() {
		// Any IOException from the underlying close is dropped, so callers need no try/catch.
		try {
			super.close();
		} catch (IOException e) {
			// ignore
		}
	}
}
