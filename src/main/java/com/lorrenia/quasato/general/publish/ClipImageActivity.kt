package com.lorrenia.quasato.general.publish

import com.theartofdev.edmodo.cropper.CropImageActivity

/**
 * The app's crop page for covers and pictures: the cropper's page, opened by class
 * (CropImage.activity(uri)...getIntent(context, ClipImageActivity::class.java)), which answers with the
 * cropped picture. The border mode and tips that a cover page adds are for the crop frame's look.
 */
class ClipImageActivity : CropImageActivity()
