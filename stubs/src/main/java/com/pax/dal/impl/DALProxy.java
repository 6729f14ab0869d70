/* Stand-in for the terminal's device library: bundled with the app, this class tells NeptuneBase to use the app's own class loader for com.pax.api.*. */
package com.pax.dal.impl;

public class DALProxy {
}
