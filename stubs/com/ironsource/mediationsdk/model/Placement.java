/* Part of the stand-in for the ironSource mediation SDK (no registry serves it; see IronSource.java):
 * the placement a rewarded video's reward belongs to (no rewarded network here: none is ever made). */
package com.ironsource.mediationsdk.model;

public class Placement {
}
