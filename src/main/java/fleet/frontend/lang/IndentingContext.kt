/*
 * Bundles the inputs an indenter needs (the text, its file address, typing settings and a
 * syntax-aspect provider) behind one interface. It can be built from a live editor document, from
 * formatter arguments, or from explicit values.
 */
package fleet.frontend.lang

import andel.editor.MutableDocument
import andel.text.Text
import boringFormatter.indenter.CustomIndenterArguments
import fleet.api.FileAddress
import fleet.ast.NodeAspectProvider
import fleet.frontend.editor.editorconfig.TypingSettings
import fleet.frontend.editor.editorconfig.fileAddress
import fleet.frontend.editor.editorconfig.typingSettings
import fleet.frontend.lang.aspects.getNodeAspectProvider
import fleet.frontend.lang.formatter.FleetTextContent
import fleet.frontend.lang.formatter.toEditorConfigs

interface IndentingContext {
  val text: Text
  val path: FileAddress?
  val settings: TypingSettings
  val nodeAspectProvider: NodeAspectProvider

  companion object Factory {
    fun from(document: MutableDocument): IndentingContext {
      return object : IndentingContext {
        /**
         * The text is read once at creation, while the other document-derived values are computed
         * on first access and then cached.
         */
        override val text: Text = document.text

        override val path: FileAddress? by lazy { document.fileAddress }

        override val settings by lazy { document.typingSettings }

        override val nodeAspectProvider by lazy { document.getNodeAspectProvider() }
      }
    }

    fun from(arguments: CustomIndenterArguments): IndentingContext {
      // The cast assumes the formatter's text content is a FleetTextContent; any other
      // implementation throws ClassCastException.
      val text = (arguments.text as FleetTextContent).text
      return object : IndentingContext {
        override val text: Text = text
        /**
         * Formatter arguments carry no file address, so path is always null here.
         */
        override val path: FileAddress? = null
        /**
         * Converts the formatter's settings into editor configs so they can back the same
         * TypingSettings type.
         */
        override val settings: TypingSettings = TypingSettings.withDbSettings(arguments.settings.toEditorConfigs())
        override val nodeAspectProvider: NodeAspectProvider = arguments.aspects
      }
    }

    fun from(
      text: Text, path: FileAddress?, settings: TypingSettings, nodeAspectProvider: NodeAspectProvider
    ): IndentingContext {
      return object : IndentingContext {
        override val text: Text = text
        override val path: FileAddress? = path
        override val settings: TypingSettings = settings
        override val nodeAspectProvider: NodeAspectProvider = nodeAspectProvider
      }
    }
  }
}
