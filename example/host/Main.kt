package example.host

import andel.editor.CaretPosition
import andel.text.TextRange

import com.jetbrains.rhizomedb.entity

import example.sample.SampleLanguageId
import example.sample.registerSampleLanguage

import fleet.api.FileAddress
import fleet.api.FileDescriptor
import fleet.api.workspace.document.LanguageId
import fleet.ast.SyntaxDocumentComponent
import fleet.ast.getAspect
import fleet.common.document.EditorEntity
import fleet.common.document.createDocument
import fleet.common.document.createEditor
import fleet.frontend.actions.ActionRegistry
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.editor.editorconfig.HostSettings
import fleet.frontend.editor.paste
import fleet.frontend.editor.syntaxEditorData
import fleet.frontend.editor.typing.TypingDispatch
import fleet.frontend.lang.BraceNodeAspect
import fleet.frontend.lang.LangApiEntityTypeProvider
import fleet.frontend.lang.ParserEntity
import fleet.frontend.lang.SimpleBraceNodeAspect
import fleet.frontend.lang.aspects.getNodeAspectProvider
import fleet.frontend.lang.editorRenderingSyntaxAdditions
import fleet.frontend.lang.indent.languageIndentExt
import fleet.frontend.lang.langActions
import fleet.frontend.lang.places.fileStructure
import fleet.frontend.lang.symbols.registerGotoFileSymbolView
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.FileViewLocation
import fleet.frontend.navigation.fileViewId
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.navigationLocation
import fleet.frontend.places.findPlaces
import fleet.frontend.places.showPlaces
import fleet.frontend.template.applyFileTemplateProcessors
import fleet.frontend.ui.gotoPanel.performGotoPanelAction
import fleet.kernel.plugins.HostContributionScope
import fleet.kernel.plugins.HostPluginScope
import fleet.kernel.registerEntityTypes
import fleet.kernel.startKernel
import fleet.navigation.common.api.ViewLocation
import fleet.navigation.common.api.ViewTypeId

import noria.RenderLog
import noria.model.ActionContext
import noria.model.components.editor.ClosedSyntaxHighlighter
import noria.model.components.editor.SuggestClosing

import java.io.File
import kotlin.system.exitProcess

/** A failure the start reports in one line before it exits non-zero. */
class StartException(message: String) : Exception(message)

/**
 * The host's part that loads the module: starts the host stand-in, registers the module's entity
 * types and contributions, then the sample language.
 */
fun startHost() {
  startKernel()
  registerEntityTypes(LangApiEntityTypeProvider.getEntityTypes())
  val pluginScope = HostPluginScope()
  // An opening brace typed asks its SimpleBraceNodeAspect, with the brace's leaf, whether to add the pair.
  TypingDispatch.suggestClosing = { brace ->
    val aspect = brace.getAspect(document.getNodeAspectProvider().getAspectMap(BraceNodeAspect)) as? SimpleBraceNodeAspect
    aspect?.takeIf { !it.isRight }?.shouldSuggestClosing(brace) ?: SuggestClosing.None
  }
  with(HostContributionScope(pluginScope)) {
    langActions()
    editorRenderingSyntaxAdditions()
    languageIndentExt(pluginScope)
    registerGotoFileSymbolView()
    registerSampleLanguage()
  }
}

private val languagesByExtension = mapOf("sample" to SampleLanguageId)

/** An open document: its editor, and how it was opened. */
class Session(var editor: EditorEntity, val path: String, val languageId: LanguageId?) {
  var writable = true
  var oneLine = false

  /** Reopens the current text and carets with the current flags. */
  fun reopen() {
    editor = open(render(editor), path, languageId, writable, oneLine)
  }
}

/** Opens [marked] (text with caret and selection markers) in an editor of [languageId]. */
fun open(marked: String, path: String, languageId: LanguageId?, writable: Boolean = true, oneLine: Boolean = false): EditorEntity {
  val (text, carets) = parseMarkers(marked)
  val document = createDocument(text, languageId, FileAddress(path), writable)
  languageId?.let { entity(ParserEntity.languageIdAttr, it) }?.let { document.model.components[SyntaxDocumentComponent] = SyntaxDocumentComponent(it.parser) }
  return createEditor(document, carets.ifEmpty { listOf(CaretPosition(0L)) }, oneLine)
}

/** The text without markers, and a caret per `<caret>` or `<selection>...</selection>`. */
fun parseMarkers(marked: String): Pair<String, List<CaretPosition>> {
  val text = StringBuilder()
  val carets = ArrayList<CaretPosition>()
  var selectionStart: Long? = null
  var caretInSelection: Long? = null
  var i = 0
  while (i < marked.length) {
    when {
      marked.startsWith("<caret>", i) -> {
        if (selectionStart != null) caretInSelection = text.length.toLong()
        else carets.add(CaretPosition(text.length.toLong()))
        i += "<caret>".length
      }
      marked.startsWith("<selection>", i) -> {
        selectionStart = text.length.toLong()
        i += "<selection>".length
      }
      marked.startsWith("</selection>", i) && selectionStart != null -> {
        val end = text.length.toLong()
        carets.add(CaretPosition(caretInSelection ?: end, selectionStart, end))
        selectionStart = null
        caretInSelection = null
        i += "</selection>".length
      }
      else -> text.append(marked[i++])
    }
  }
  return text.toString() to carets.sortedBy { it.offset }
}

/** The editor's text with its carets and selections as markers. */
fun render(editor: EditorEntity): String {
  val text = editor.document.text.toString()
  val inserts = ArrayList<Pair<Long, String>>()
  for (caret in editor.model.multiCaret.carets) {
    val position = caret.position
    if (position.selectionStart != position.selectionEnd) {
      inserts.add(position.selectionStart to "<selection>")
      if (position.offset != position.selectionEnd) inserts.add(position.offset to "<caret>")
      inserts.add(position.selectionEnd to "</selection>")
    }
    else inserts.add(position.offset to "<caret>")
  }
  val out = StringBuilder()
  var from = 0
  for ((offset, marker) in inserts.sortedBy { it.first }) {
    out.append(text, from, offset.toInt()).append(marker)
    from = offset.toInt()
  }
  return out.append(text, from, text.length).toString()
}

/** The data the host's UI acts with: the session's editor as the last editor. */
private fun Session.actionContext() = ActionContext(mapOf(FleetDataKeys.lastEditorEntity to editor))

/** `\n` and `\t` in a command argument stand for a line break and a tab. */
fun unescape(s: String): String = s.replace("\\n", "\n").replace("\\t", "\t")

/** Runs one CMD on the session; what it shows goes to [out]. */
fun runCommand(session: Session, command: String, out: StringBuilder) {
  val name = command.substringBefore(':')
  val argument = unescape(command.substringAfter(':', ""))
  when (name) {
    "action" -> {
      val action = ActionRegistry.find(argument) ?: throw StartException("no action is named '$argument'")
      if (!ActionRegistry.perform(action, session.editor)) out.append("action '$argument' is unavailable here\n")
    }
    "type" -> TypingDispatch.type(session.editor, argument)
    "enter" -> TypingDispatch.enter(session.editor)
    "backspace" -> TypingDispatch.backspace(session.editor)
    "paste" -> paste(session.editor, argument)
    "template" -> applyFileTemplateProcessors(session.editor)
    "highlight" -> syntaxEditorData(session.editor)?.let { data ->
      @Suppress("UNCHECKED_CAST") val highlighter = data.nodeHighlighter as ClosedSyntaxHighlighter<Any?>
      val text = session.editor.document.text
      val (intervals, _) = highlighter.highlightRange(highlighter.init(), text.view(), TextRange(0L, text.charCount))
      intervals.forEach { out.append("${it.from}-${it.to} ${it.data.name}\n") }
    }
    "folds" -> syntaxEditorData(session.editor)?.foldables?.intervals?.forEach { out.append("${it.from}-${it.to}${it.data?.let { p -> " $p" } ?: ""}\n") }
    "panel" -> performGotoPanelAction(listOf(argument.substringBefore('=')), HostPluginScope(), session.actionContext(), argument.substringAfter('=', ""))
    "view" -> {
      navigate(fileViewId, FileViewLocation(navigationLocation(FileDescriptor(session.path)), emptyList()), ShowOpts())
      navigate(ViewLocation(ViewTypeId(argument), Unit), ShowOpts())
    }
    "places" -> {
      val file = FileDescriptor(session.path)
      val document = session.editor.document
      showPlaces(fileStructure(HostPluginScope(), file, document, findPlaces(file, document.text.toString(), argument)))
    }
    "pick" -> if (!RenderLog.pick(argument, session.actionContext())) out.append("no item '$argument' is shown\n")
    "set" -> {
      val key = argument.substringBefore('=')
      val value = argument.substringAfter('=', "")
      when (key) {
        "readOnly" -> { session.writable = value != "true"; session.reopen() }
        "oneLine" -> { session.oneLine = value == "true"; session.reopen() }
        else -> HostSettings.set(key, value)
      }
    }
    else -> throw StartException("unknown command '$command'")
  }
}

/** Opens [path], runs [commands] in order, and returns what the start prints. */
fun run(path: String, commands: List<String>): String {
  val file = File(path)
  if (!file.isFile) throw StartException("no such file: $path")
  return run(file.readText(), path, commands)
}

/** Starts the host, opens [marked] as the file [path], runs [commands] in order, and returns what the start prints. */
fun run(marked: String, path: String, commands: List<String>): String {
  startHost()
  val languageId = languagesByExtension[File(path).extension]
  val session = Session(open(marked, path, languageId), path, languageId)
  val out = StringBuilder()
  for (command in commands) {
    // A pick picks among the rows that the command before it showed.
    if (!command.startsWith("pick:")) RenderLog.clear()
    val shown = RenderLog.lines.size
    runCommand(session, command, out)
    RenderLog.lines.drop(shown).forEach { out.append(it).append('\n') }
  }
  return out.append(render(session.editor)).toString()
}

fun main(args: Array<String>) {
  if (args.isEmpty()) {
    System.err.println("usage: FILE CMD...")
    exitProcess(2)
  }
  try {
    print(run(args[0], args.drop(1)))
  }
  catch (e: StartException) {
    System.err.println(e.message)
    exitProcess(1)
  }
}
