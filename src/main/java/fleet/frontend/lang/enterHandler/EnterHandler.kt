/*
 * Hooks for work before and after Enter on a TransientEditor.
 */
package fleet.frontend.lang.enterHandler

import andel.editor.TransientEditor

interface EnterHandler {

  suspend fun TransientEditor.preprocessEnter()

  suspend fun TransientEditor.postProcessEnter()

}
