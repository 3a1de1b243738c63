// Stand-in of an outside parser package (the sample language's parser) for this module's start and tests.
package samplelang.parser

import fleet.com.jetbrains.lang.syntax.SyntaxNode

/** A node type of the sample language; tokens and elements alike. */
class SampleType(val name: String) {
  override fun toString(): String = name
}

object SampleTypes {
  val WHITESPACE = SampleType("WHITESPACE")
  val IDENTIFIER = SampleType("IDENTIFIER")
  val KEYWORD = SampleType("KEYWORD")
  val NUMBER = SampleType("NUMBER")
  val STRING = SampleType("STRING")
  val TEXT_BLOCK = SampleType("TEXT_BLOCK")
  val CHAR = SampleType("CHAR")
  val LINE_COMMENT = SampleType("LINE_COMMENT")
  val BLOCK_COMMENT = SampleType("BLOCK_COMMENT")
  val DOC_COMMENT = SampleType("DOC_COMMENT")
  val LBRACE = SampleType("LBRACE")
  val RBRACE = SampleType("RBRACE")
  val LPAREN = SampleType("LPAREN")
  val RPAREN = SampleType("RPAREN")
  val LBRACKET = SampleType("LBRACKET")
  val RBRACKET = SampleType("RBRACKET")
  val LT = SampleType("LT")
  val GT = SampleType("GT")
  val SEMICOLON = SampleType("SEMICOLON")
  val COMMA = SampleType("COMMA")
  val OPERATOR = SampleType("OPERATOR")
  val PUNCTUATION = SampleType("PUNCTUATION")

  val FILE = SampleType("FILE")
  val BLOCK = SampleType("BLOCK")
  val PAREN_GROUP = SampleType("PAREN_GROUP")
  val BRACKET_GROUP = SampleType("BRACKET_GROUP")
  val STATEMENT = SampleType("STATEMENT")
  val BINARY_EXPRESSION = SampleType("BINARY_EXPRESSION")
  val CALL = SampleType("CALL")
  val TYPE_ARGUMENTS = SampleType("TYPE_ARGUMENTS")
  val FUN_DECLARATION = SampleType("FUN_DECLARATION")
  val CLASS_DECLARATION = SampleType("CLASS_DECLARATION")

  val KEYWORDS = setOf("fun", "class", "val", "var", "return", "if", "else", "while")
  val BINARY_OPERATORS = setOf("+", "-", "*", "/", "%", "==", "!=", "<", ">", "<=", ">=", "&&", "||")
}

private class Token(val type: SampleType, val start: Int, val end: Int)

/**
 * Parses the sample language (a small C-like language) into a syntax tree whose leaves cover the
 * whole text, whitespace and comments included.
 */
object SampleParser {
  fun parse(text: String): SyntaxNode {
    val tokens = tokenize(text)
    val builder = TreeBuilder(text, tokens)
    val children = builder.items(stopAt = null)
    // Unbalanced closers left over at the top level are kept as plain leaves.
    val rest = ArrayList(children)
    while (builder.pos < tokens.size) {
      rest.add(builder.leaf(builder.pos++))
      rest.addAll(builder.items(stopAt = null))
    }
    return SyntaxNode(SampleTypes.FILE, 0L, text.length.toLong(), text, rest)
  }

  private fun tokenize(text: String): List<Token> {
    val tokens = ArrayList<Token>()
    var i = 0
    fun add(type: SampleType, end: Int) {
      tokens.add(Token(type, i, end))
      i = end
    }
    while (i < text.length) {
      val c = text[i]
      when {
        c.isWhitespace() -> {
          var j = i
          while (j < text.length && text[j].isWhitespace()) j++
          add(SampleTypes.WHITESPACE, j)
        }
        c.isLetter() || c == '_' -> {
          var j = i
          while (j < text.length && (text[j].isLetterOrDigit() || text[j] == '_')) j++
          add(if (text.substring(i, j) in SampleTypes.KEYWORDS) SampleTypes.KEYWORD else SampleTypes.IDENTIFIER, j)
        }
        c.isDigit() -> {
          var j = i
          while (j < text.length && (text[j].isLetterOrDigit() || text[j] == '.')) j++
          add(SampleTypes.NUMBER, j)
        }
        text.startsWith("\"\"\"", i) -> add(SampleTypes.TEXT_BLOCK, text.indexOf("\"\"\"", i + 3).let { if (it < 0) text.length else it + 3 })
        // A ' right after a letter or digit is an apostrophe, as in don't, not a char literal.
        c == '"' || c == '\'' && (i == 0 || !text[i - 1].isLetterOrDigit()) -> add(if (c == '"') SampleTypes.STRING else SampleTypes.CHAR, quotedEnd(text, i, c))
        text.startsWith("//", i) -> {
          val nl = text.indexOf('\n', i)
          add(SampleTypes.LINE_COMMENT, if (nl < 0) text.length else nl)
        }
        text.startsWith("/*", i) -> {
          val close = text.indexOf("*/", i + 2)
          add(if (text.startsWith("/**", i) && close != i + 2) SampleTypes.DOC_COMMENT else SampleTypes.BLOCK_COMMENT, if (close < 0) text.length else close + 2)
        }
        else -> {
          val two = if (i + 1 < text.length) text.substring(i, i + 2) else ""
          when {
            two in SampleTypes.BINARY_OPERATORS -> add(SampleTypes.OPERATOR, i + 2)
            else -> add(
              when (c) {
                '{' -> SampleTypes.LBRACE
                '}' -> SampleTypes.RBRACE
                '(' -> SampleTypes.LPAREN
                ')' -> SampleTypes.RPAREN
                '[' -> SampleTypes.LBRACKET
                ']' -> SampleTypes.RBRACKET
                '<' -> SampleTypes.LT
                '>' -> SampleTypes.GT
                ';' -> SampleTypes.SEMICOLON
                ',' -> SampleTypes.COMMA
                '+', '-', '*', '/', '%', '=', '!', '&', '|' -> SampleTypes.OPERATOR
                else -> SampleTypes.PUNCTUATION
              }, i + 1)
          }
        }
      }
    }
    return tokens
  }

  /** The end of a literal opened at [start]: after its closing quote, or at the line end when unclosed. */
  private fun quotedEnd(text: String, start: Int, quote: Char): Int {
    var j = start + 1
    while (j < text.length && text[j] != quote && text[j] != '\n') {
      if (text[j] == '\\') j++
      j++
    }
    return if (j < text.length && text[j] == quote) j + 1 else minOf(j, text.length)
  }

  private class TreeBuilder(val text: String, val tokens: List<Token>) {
    var pos = 0

    fun leaf(index: Int): SyntaxNode {
      val t = tokens[index]
      return SyntaxNode(t.type, t.start.toLong(), t.end.toLong(), text.substring(t.start, t.end))
    }

    private fun node(type: SampleType, children: List<SyntaxNode>): SyntaxNode {
      val start = children.first().startOffset
      val end = children.last().endOffset
      return SyntaxNode(type, start, end, text.substring(start.toInt(), end.toInt()), children)
    }

    private fun peek(): Token? = tokens.getOrNull(pos)

    private fun isTrivia(t: Token) =
      t.type == SampleTypes.WHITESPACE || t.type == SampleTypes.LINE_COMMENT || t.type == SampleTypes.BLOCK_COMMENT || t.type == SampleTypes.DOC_COMMENT

    private fun tokenText(t: Token) = text.substring(t.start, t.end)

    /** Declarations, statements and trivia up to (not including) the closer [stopAt], or the end. */
    fun items(stopAt: SampleType?): List<SyntaxNode> {
      val result = ArrayList<SyntaxNode>()
      while (true) {
        val t = peek() ?: break
        if (t.type == stopAt || isCloser(t.type)) break
        if (isTrivia(t)) {
          result.add(leaf(pos++))
          continue
        }
        val keyword = if (t.type == SampleTypes.KEYWORD) tokenText(t) else null
        result.add(
          when (keyword) {
            "fun" -> declaration(SampleTypes.FUN_DECLARATION)
            "class" -> declaration(SampleTypes.CLASS_DECLARATION)
            else -> statement()
          })
      }
      return result
    }

    private fun isCloser(type: SampleType) =
      type == SampleTypes.RBRACE || type == SampleTypes.RPAREN || type == SampleTypes.RBRACKET

    /** `fun name(...) {...}` or `class Name {...}`: everything up to and including its block. */
    private fun declaration(type: SampleType): SyntaxNode {
      val children = ArrayList<SyntaxNode>()
      children.add(leaf(pos++))
      while (true) {
        val t = peek() ?: break
        if (isCloser(t.type) || t.type == SampleTypes.SEMICOLON) {
          if (t.type == SampleTypes.SEMICOLON) children.add(leaf(pos++))
          break
        }
        val term = term()
        children.add(term)
        if (term.type == SampleTypes.BLOCK) break
      }
      return node(type, children)
    }

    /** Terms up to and including `;`, or up to a block that ends the statement, or the enclosing closer. */
    private fun statement(): SyntaxNode {
      val terms = ArrayList<SyntaxNode>()
      while (true) {
        val t = peek() ?: break
        if (isCloser(t.type)) break
        if (t.type == SampleTypes.SEMICOLON) {
          terms.add(leaf(pos++))
          break
        }
        val term = term()
        terms.add(term)
        if (term.type == SampleTypes.BLOCK) break
      }
      // Trailing trivia stays outside the statement.
      var end = terms.size
      while (end > 0 && isTrivia(terms[end - 1])) end--
      pos -= terms.size - end
      return node(SampleTypes.STATEMENT, binaryExpressions(terms.subList(0, end)))
    }

    /** One token or group: a block, a () or [] group, `<...>` type arguments, or a leaf. */
    private fun term(): SyntaxNode {
      val t = tokens[pos]
      return when (t.type) {
        SampleTypes.LBRACE -> group(SampleTypes.BLOCK, SampleTypes.RBRACE) { items(SampleTypes.RBRACE) }
        SampleTypes.LPAREN -> group(SampleTypes.PAREN_GROUP, SampleTypes.RPAREN) { groupContent(SampleTypes.RPAREN) }
        SampleTypes.LBRACKET -> group(SampleTypes.BRACKET_GROUP, SampleTypes.RBRACKET) { groupContent(SampleTypes.RBRACKET) }
        SampleTypes.LT -> typeArguments() ?: leaf(pos++)
        else -> leaf(pos++)
      }
    }

    private fun group(type: SampleType, closer: SampleType, content: () -> List<SyntaxNode>): SyntaxNode {
      val children = ArrayList<SyntaxNode>()
      children.add(leaf(pos++))
      children.addAll(content())
      if (peek()?.type == closer) children.add(leaf(pos++))
      return node(type, children)
    }

    private fun groupContent(closer: SampleType): List<SyntaxNode> {
      val terms = ArrayList<SyntaxNode>()
      while (true) {
        val t = peek() ?: break
        if (t.type == closer || isCloser(t.type)) break
        terms.add(term())
      }
      return binaryExpressions(terms)
    }

    /** `<` right after an identifier, closed by a matching `>` with only names, commas and whitespace between. */
    private fun typeArguments(): SyntaxNode? {
      val prev = tokens.getOrNull(pos - 1)
      if (prev == null || prev.type != SampleTypes.IDENTIFIER || prev.end != tokens[pos].start) return null
      var depth = 0
      var j = pos
      while (j < tokens.size) {
        when (tokens[j].type) {
          SampleTypes.LT -> depth++
          SampleTypes.GT -> if (--depth == 0) break
          SampleTypes.IDENTIFIER, SampleTypes.COMMA, SampleTypes.WHITESPACE -> {}
          else -> return null
        }
        j++
      }
      if (j >= tokens.size) return null
      val children = ArrayList<SyntaxNode>()
      children.add(leaf(pos++))
      while (pos < j) children.add(if (tokens[pos].type == SampleTypes.LT) typeArguments() ?: leaf(pos++) else leaf(pos++))
      children.add(leaf(pos++))
      return node(SampleTypes.TYPE_ARGUMENTS, children)
    }

    /** Folds each name followed at once by a () group into a CALL, then each `operand op operand ...` run (left-associative) into BINARY_EXPRESSION nodes. */
    private fun binaryExpressions(items: List<SyntaxNode>): List<SyntaxNode> {
      val terms = ArrayList<SyntaxNode>()
      for (term in items) {
        val name = terms.lastOrNull()
        if (term.type == SampleTypes.PAREN_GROUP && name?.type == SampleTypes.IDENTIFIER && name.endOffset == term.startOffset)
          terms[terms.size - 1] = node(SampleTypes.CALL, listOf(name, term))
        else terms.add(term)
      }
      val result = ArrayList<SyntaxNode>()
      var i = 0
      while (i < terms.size) {
        val operand = terms[i]
        if (!isOperand(operand)) {
          result.add(operand)
          i++
          continue
        }
        var left = operand
        var k = i + 1
        while (true) {
          var op = k
          while (op < terms.size && isTrivia(terms[op])) op++
          if (op >= terms.size || !isBinaryOperator(terms[op])) break
          var right = op + 1
          while (right < terms.size && isTrivia(terms[right])) right++
          if (right >= terms.size || !isOperand(terms[right])) break
          left = node(SampleTypes.BINARY_EXPRESSION, listOf(left) + terms.subList(k, right + 1))
          k = right + 1
        }
        result.add(left)
        i = k
      }
      return result
    }

    private fun isTrivia(node: SyntaxNode) =
      node.type == SampleTypes.WHITESPACE || node.type == SampleTypes.LINE_COMMENT || node.type == SampleTypes.BLOCK_COMMENT || node.type == SampleTypes.DOC_COMMENT

    private fun isBinaryOperator(node: SyntaxNode) =
      (node.type == SampleTypes.OPERATOR || node.type == SampleTypes.LT || node.type == SampleTypes.GT) &&
      node.text.toString() in SampleTypes.BINARY_OPERATORS

    private fun isOperand(node: SyntaxNode) = node.type in setOf(
      SampleTypes.IDENTIFIER, SampleTypes.NUMBER, SampleTypes.STRING, SampleTypes.CHAR,
      SampleTypes.PAREN_GROUP, SampleTypes.BRACKET_GROUP, SampleTypes.BINARY_EXPRESSION, SampleTypes.CALL)
  }
}
