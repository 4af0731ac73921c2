/*
 * Wraps one creative's linear part, which stays null until it is set.
 */
package ads.sdk.core.model;

public class VastCreative {
    public VastLinear linear;
}
