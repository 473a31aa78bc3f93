// Stand-in for TapTap's analytics configuration: an empty value handed to TapConfig.
package com.tds.common.entities;

public class TapDBConfig {
}
