package ads.sdk.core.model;

/**
 * A StaticResource of a Linear; the parser counts them but keeps no content.
 */
public class VastStaticResource {
}
