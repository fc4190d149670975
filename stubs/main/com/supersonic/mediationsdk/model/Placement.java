// Stand-in for the Supersonic ads SDK (an ad service, not served; not rebuilt): called members only.
package com.supersonic.mediationsdk.model;

public class Placement {
}
