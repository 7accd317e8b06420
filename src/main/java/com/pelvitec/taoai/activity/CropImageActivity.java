/*
 * Declares an activity with no members of its own, extending SIActivity.
 */
package com.pelvitec.taoai.activity;

import com.pelvitec.i.activity.SIActivity;

public class CropImageActivity extends SIActivity {
}
