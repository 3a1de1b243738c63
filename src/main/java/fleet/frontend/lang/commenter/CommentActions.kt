package fleet.frontend.lang.commenter

import fleet.frontend.actions.ActionsBuilder
import fleet.frontend.actions.writeEditorCallback
import fleet.kernel.plugins.PluginScope

/**
 * Registers "Comment Line": toggles the line comment of the caret lines, by the language's commenter.
 */
fun ActionsBuilder.commentLineAction() {
  action("editor.commentLine", "Comment Line") {
    writeEditorCallback {
      TODO("comment line")
    }
  }
}

/**
 * Registers "Comment Block": toggles a block comment around each selection, by the language's commenter.
 */
fun ActionsBuilder.commentBlockAction(pluginScope: PluginScope) {
  action("editor.commentBlock", "Comment Block") {
    writeEditorCallback {
      TODO("comment block")
    }
  }
}
