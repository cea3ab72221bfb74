/*
 * Feedback reply type with no fields beyond those of SDBaseModel.
 */
package com.cyvelin.smartegg.feedback;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class FeedbackModelObject extends SDBaseModel {

}
