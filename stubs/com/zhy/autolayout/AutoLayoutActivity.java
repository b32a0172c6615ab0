// Stand-in for AutoLayout's AutoLayoutActivity (not served by any registry here): an
// AppCompatActivity; screen-size scaling of layouts is left out.
package com.zhy.autolayout;

import androidx.appcompat.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
