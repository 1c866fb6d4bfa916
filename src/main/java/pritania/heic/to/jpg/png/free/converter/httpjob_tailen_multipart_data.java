/*
 * Builds an HTTP POST whose body is either one raw file or a multipart form, and sends it on a
 * background thread. The body is held as an ordered list of byte arrays and files. File parts are
 * streamed through _cin, so its count shows upload progress. The send is posted to the main looper
 * and only starts after the current main-thread work ends, so a caller can still change the
 * timeout and headers through _getrequest. The outcome is left in _success and _errormessage, and
 * JobDone is then called on the target module with this job.
 */
package pritania.heic.to.jpg.png.free.converter;

import android.os.Handler;
import android.os.Looper;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.randomaccessfile.CountingStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class httpjob_tailen_multipart_data {
/**
 * Thin holder of one HttpURLConnection. The connection is opened at construction, but nothing is
 * sent until _upload runs.
 */
public static class HttpRequest {
public final HttpURLConnection connection;
HttpRequest(String url) throws IOException {
connection = (HttpURLConnection) new URL(url).openConnection();
}
/**
 * One value serves as both the connect timeout and the read timeout, so 600000 gives ten minutes
 * for each.
 */
public void setTimeout(int ms) {
connection.setConnectTimeout(ms);
connection.setReadTimeout(ms);
}
public void SetHeader(String name, String value) {
connection.setRequestProperty(name, value);
}
}
public String _jobname = "";
public boolean _success = false;
public String _errormessage = "";
public Object _tag = null;
public CountingStreams.CountingInput _cin = new CountingStreams.CountingInput();
private BA ba;
private Object _target = null;
private HttpRequest _req = null;
// byte[] parts are sent as they are, File parts through _cin
private List<Object> _body = null;
/**
 * Must run before any post, because _upload uses ba and _target to deliver JobDone.
 */
public String  _initialize(BA _ba, String _name, Object _targetmodule) throws Exception{
ba = _ba;
_jobname = _name;
_target = _targetmodule;
return "";
}
public String  _postfile(String _link, String _dir, String _filename) throws Exception{
_send(_link, "application/octet-stream", List.of(new File(_dir, _filename)));
return "";
}
public String  _postmultipart(String _link, Map _namevalues, List<Object> _files) throws Exception{
// Every part opens with "--" plus this boundary, and the body ends with the same boundary followed
// by "--", which is the multipart/form-data layout.
String _boundary = "---------------------------1461124740692";
List<Object> _parts = new ArrayList<>();
// An uninitialized map adds no text fields, so only file parts are sent.
if (_namevalues.IsInitialized()) {
for (java.util.Map.Entry<Object, Object> _e : _namevalues.getObject().entrySet()) {
_parts.add(("--" + _boundary + "\r\nContent-Disposition: form-data; name=\"" + _e.getKey() + "\"\r\n\r\n" + _e.getValue() + "\r\n").getBytes());
}
}
// Each file adds three entries: its header bytes, the File itself (streamed later) and a closing
// CRLF. Any element that is not a _multipartfiledata throws ClassCastException here, before
// anything is sent.
for (Object _f : _files) {
httpjob._multipartfiledata _fd = (httpjob._multipartfiledata) _f;
_parts.add(("--" + _boundary + "\r\nContent-Disposition: form-data; name=\"" + _fd.KeyName + "\"; filename=\"" + _fd.FileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
_parts.add(new File(_fd.Dir, _fd.FileName));
_parts.add("\r\n".getBytes());
}
_parts.add(("--" + _boundary + "--\r\n").getBytes());
_send(_link, "multipart/form-data; boundary=" + _boundary, _parts);
return "";
}
/**
 * Gives null until _postfile or _postmultipart has run.
 */
public HttpRequest  _getrequest() throws Exception{
return _req;
}
private void _send(String _link, String _contenttype, List<Object> _parts) throws IOException {
// A new request replaces the old one, so _getrequest always refers to the latest post.
_req = new HttpRequest(_link);
_req.connection.setRequestProperty("Content-Type", _contenttype);
_body = _parts;
// sent after the calling sub returns, with the timeout and headers that it set
new Handler(Looper.getMainLooper()).post(() -> new Thread(this::_upload).start());
}
private void _upload() {
HttpURLConnection _c = _req.connection;
try {
_c.setRequestMethod("POST");
_c.setDoOutput(true);
// Chunked mode with length 0 uses the default chunk size, so files of any size are sent without
// knowing the total length or buffering the whole body.
_c.setChunkedStreamingMode(0);
try (OutputStream _out = _c.getOutputStream()) {
for (Object _part : _body) {
if (_part instanceof byte[]) {
_out.write((byte[]) _part);
continue;
}
// _cin is re-initialized for each file, so its count restarts at zero for every file part.
_cin.Initialize(new FileInputStream((File) _part));
InputStream _in = _cin.getObject();
byte[] _buffer = new byte[8192];
// A read returns -1 at end of file, which stops the loop. It cannot return 0 here because the
// buffer is never empty.
for (int _n; (_n = _in.read(_buffer)) > 0;) {
_out.write(_buffer, 0, _n);
}
_cin.Close();
}
}
// Any 2xx status counts as success: for example 201 / 100 is 2, while 404 / 100 is 4.
_success = _c.getResponseCode() / 100 == 2;
if (!_success) {
_errormessage = _c.getResponseMessage();
}
} catch (Exception e) {
// Connection, write and timeout failures end up here with _success left false. A stream closed
// while it is being read also lands here.
_errormessage = e.toString();
} finally {
_c.disconnect();
}
// Runs after disconnect on both success and failure, so the target always gets exactly one JobDone
// for each upload.
Common.CallSubDelayed2(ba, _target, "JobDone", this);
}
}
