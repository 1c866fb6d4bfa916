// Stand-in for the B4A runtime's CountingStreams: streams that count the bytes through them.
package anywheresoftware.b4a.randomaccessfile;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import anywheresoftware.b4a.AbsObjectWrapper;

public class CountingStreams {
	public static class CountingInput extends AbsObjectWrapper<InputStream> {
		public void Initialize(InputStream in) {
			setObject(new Counting(in));
		}

		public long getCount() {
			return ((Counting) getObject()).count;
		}

		public void Close() throws IOException {
			getObject().close();
		}
	}

	static class Counting extends FilterInputStream {
		volatile long count;

		Counting(InputStream in) {
			super(in);
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int n = super.read(b, off, len);
			if (n > 0)
				count += n;
			return n;
		}
	}

	/**
	 * Empty here, unlike B4A's CountingOutput, which wraps and counts an output stream.
	 */
	public static class CountingOutput {
	}
}
