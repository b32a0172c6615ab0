// Stand-in for MPAndroidChart 3.0.0 (not served by any registry here): the chart's description text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
