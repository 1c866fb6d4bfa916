/*
 * Runs the process-global setup of tailen_multipart and rethrows any checked failure as an
 * unchecked one.
 */
package pritania.heic.to.jpg.png.free.converter;

public class main {
public static void initializeProcessGlobals() {
try {
tailen_multipart._process_globals();
} catch (Exception e) {
throw new RuntimeException(e);
}
}
}
