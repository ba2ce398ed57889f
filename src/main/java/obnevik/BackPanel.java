package obnevik;

/**
 * The background under FrontPanel in FigPane; FigPanel sizes it to its image.
 */
class BackPanel extends FigPanel{
}
