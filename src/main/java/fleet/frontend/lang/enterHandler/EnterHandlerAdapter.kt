package fleet.frontend.lang.enterHandler

import andel.editor.TransientEditor

/**
 * An [EnterHandler] whose [doPreprocess] tells whether it takes part in this Enter; only then does its
 * [doPostprocess] run after the line break.
 */
abstract class EnterHandlerAdapter : EnterHandler {
  private var preprocessed = false

  open suspend fun TransientEditor.doPreprocess(): Boolean = false

  open suspend fun TransientEditor.doPostprocess() {
  }

  final override suspend fun TransientEditor.preprocessEnter() {
    preprocessed = doPreprocess()
  }

  final override suspend fun TransientEditor.postProcessEnter() {
    if (preprocessed) {
      preprocessed = false
      doPostprocess()
    }
  }
}
