package milavan.module;

/**
 * A screen's colours, handed to Display.setColorScheme.
 */
public class ColorScheme {
}
