package obnevik;

/**
 * DispFrame2's two image areas; FigPanel gives each its preferred size from its image.
 */
class FigCanvas extends FigPanel{
}
