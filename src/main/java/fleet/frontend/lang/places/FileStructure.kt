/*
 * Groups a file's places under the syntax nodes that enclose them, so the places tree mirrors the
 * file's structure. fileStructure walks the syntax tree from the root and keeps only the places
 * whose caret offset lies inside each child's range. It wraps every child that has a presentable
 * aspect with an id in a FileStructure node, and descends into other children without adding a
 * level. A FileStructure node shows the node's icon and text, and opens the file at the start of
 * the node's id range.
 */
package fleet.frontend.lang.places

import fleet.api.FileDescriptor
import fleet.ast.NodeWithAspect
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.common.document.DocumentEntity
import fleet.common.places.PlaceEntity
import fleet.common.util.getFileAddress
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.getWindowEntity
import fleet.frontend.lang.PresentableNodeAspect
import fleet.frontend.lang.getAspectMap
import fleet.frontend.lang.icon
import fleet.frontend.lang.idRange
import fleet.frontend.lang.presentation
import fleet.frontend.lang.syntax
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.ContextFileType
import fleet.frontend.navigation.FileViewLocation
import fleet.frontend.navigation.NavigationCaretPosition
import fleet.frontend.navigation.fileViewId
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.navigationLocation
import fleet.frontend.places.PlacesTreeNode
import fleet.frontend.places.toTreeItem
import fleet.kernel.saga
import fleet.kernel.plugins.PluginScope
import fleet.navigation.common.api.ViewLocation
import fleet.util.bifurcan.List

import noria.NoriaContext
import noria.model.ActionContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemDecoration
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.tree.defaultTreeItemDecorationModifier
import noria.ui.core.focusData

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A tree level for one syntax node, holding the places or nested levels grouped beneath it.
 */
private data class FileStructure(
  val pluginScope: PluginScope,
  val aspect: NodeWithAspect<PresentableNodeAspect>,
  val fileDescriptor: FileDescriptor,
  val children: List<PlacesTreeNode>,
): PlacesTreeNode {
  /**
   * Nothing here sets it, so it stays 0.
   */
  override var priority: Long = 0
    private set

  /**
   * Computed once at construction, as the sum of the children's counts; for example, children with
   * 2 and 3 items give 5.
   */
  override val itemsCount: Int = children.fold(0) { i, node -> i + node.itemsCount }

  /**
   * Falls back to the node's raw source text when the aspect gives no presentation.
   */
  val presentation = aspect.presentation() ?: aspect.node.text.toString()

  val icon = aspect.icon()

  override fun toTreeItem(itemCellColors: NoriaContext.(ItemOpts) -> ItemCellColors,
                          backgroundColor: Color,
                          itemActionsRenderFn: NoriaContext.(item: PlaceEntity, path: TreePath, itemOpts: TreeItemOpts) -> Unit): TreeItem<PlacesTreeNode> {
    // The same presentation string serves as both the label and the key passed to toTreeItem.
    return toTreeItem(presentation, children, presentation,
                      itemCellColors = itemCellColors, backgroundColor = backgroundColor, itemActionsRenderFn = itemActionsRenderFn) { path: TreePath, opts: TreeItemOpts ->
      val modifier = defaultTreeItemDecorationModifier()
      // while the item is under the cursor, actions see its file
      val modifierWithFileData = getFileAddress(fileDescriptor)?.let { fileAddress ->
        modifier.focusData {
          // Checked inside the focusData block, so the file is published only while this row has
          // the cursor.
          if (opts.isCursor) {
            put(FleetDataKeys.files, listOf(ContextFile(fileAddress, ContextFileType.File)))
          }
        }
      } ?: modifier
      TreeItemDecoration(path, opts, itemCellColors, modifierWithFileData) { _, _, colors ->
        Icon(icon = icon, palette = colors.palette)
        Spacer(modifier = Modifier.width(4.dp))
        UiText(presentation, color = colors.text)
      }
    }
  }

  override fun navigate(actionContext: ActionContext,
                        tabGroup: TabGroupEntity?,
                        sourceLayoutEntity: LayoutEntity?,
                        preview: Boolean): Boolean {
    // Navigation runs asynchronously in a saga, so the true returned below does not mean it
    // succeeded. A preview shows the file without executing the navigation.
    pluginScope.saga {
      navigate(viewLocation(), ShowOpts(
        focus = true, isPreview = preview, exec = !preview,
        tabGroup = tabGroup,
        sourceLayoutEntity = sourceLayoutEntity, windowEntity = getWindowEntity(actionContext)))
    }

    return true
  }

  /**
   * Puts the caret at the start of the node's id range rather than at the start of the whole node.
   */
  override fun viewLocation(): ViewLocation<*> {
    return ViewLocation(
      fileViewId,
      FileViewLocation(
        navigationLocation(fileDescriptor),
        listOf(NavigationCaretPosition.Offset(aspect.idRange().start)),
      )
    )
  }

  override fun compareTo(other: PlacesTreeNode): Int {
    // Only structure nodes are ordered, alphabetically by presentation; any other kind of node
    // compares as equal.
    if(other !is FileStructure) return 0
    return presentation.compareTo(other.presentation)
  }

  /**
   * The node is shown only while at least one descendant place is shown.
   */
  override fun displayed(): Boolean = children.any { it.displayed() }
}

/**
 * The file's [places] grouped under the presentable nodes of [document]'s syntax that enclose them,
 * nested; without syntax the places stay as they are.
 */
fun fileStructure(pluginScope: PluginScope, fileDescriptor: FileDescriptor, document: DocumentEntity,
                  places: Iterable<PlacesTreeNode>): Iterable<PlacesTreeNode> {
  // If the syntax tree is missing or not ready yet, the places are returned flat.
  val root = document.syntax?.actualAstIfReady?.root() ?: return places
  val aspects = getAspectMap(PresentableNodeAspect.Id, PresentableNodeAspect::class)
  fun group(node: SyntaxNode, inside: Iterable<PlacesTreeNode>): Iterable<PlacesTreeNode> =
    if (node.children().isEmpty()) inside
    else node.children().flatMap { child ->
      val placesInChild = inside.filter { it.offset() in child.startOffset until child.endOffset }
      // A node type that is itself presentable takes precedence over the registered aspect map.
      val aspect = child.type as? PresentableNodeAspect ?: aspects[child.type]
      when {
        // Children that enclose no place are dropped, so empty branches never appear.
        placesInChild.isEmpty() -> emptyList()
        // With no aspect or no id, the child's places rise to this level, and deeper grouping
        // still applies. For example, a class with an id at 0..100 holding a function with an id
        // at 10..50 turns a place at offset 20 into class → function → place.
        aspect?.id(child) == null -> group(child, placesInChild)
        else -> listOf(FileStructure(pluginScope, NodeWithAspect(child, aspect), fileDescriptor, List(group(child, placesInChild).toList())))
      }
    }
  // Starting from the root means every top-level child is checked against all the places.
  return group(root, places)
}

/**
 * Where the place's view puts the caret.
 */
private fun PlacesTreeNode.offset(): Long? =
  ((viewLocation().location as? FileViewLocation)?.carets?.firstOrNull() as? NavigationCaretPosition.Offset)?.offset
