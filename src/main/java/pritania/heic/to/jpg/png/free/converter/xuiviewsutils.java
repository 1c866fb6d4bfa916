/*
 * Declares an empty class with no fields, methods or behavior.
 */
package pritania.heic.to.jpg.png.free.converter;

public class xuiviewsutils {
}
