package app.ui.voiceupload

/** The upload form's submit, under the name its click listener ViewClickListener calls. */
internal fun UploadVoiceView.onUploadClick() = submit()
