/*
 * Defines the record for one file part of a multipart post: the form key, the folder and the file
 * name. Initialize sets all three to empty strings.
 */
package pritania.heic.to.jpg.png.free.converter;

import anywheresoftware.b4a.BA;

public class httpjob {
public static class _multipartfiledata{
public boolean IsInitialized;
public String KeyName;
public String Dir;
public String FileName;
public void Initialize() {
IsInitialized = true;
KeyName = "";
Dir = "";
FileName = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
}
