/*
 * Turns a formula string into a list of Token objects that ends with a T_EOF token, then hands
 * them out through the cursor currentPosition, which nextToken and getCurrentToken read. Two
 * independent scanners fill the same tokenSequence: string2TokenSequence walks characters against
 * symbolTable and keywordTable, while parseTheFormula collects words into a buffer, finds
 * operators with isSymbol and the parallel symbolStrs/symbolType arrays, and rejects badly placed
 * neighbours. Both clear the list first and add tokens through addToken, which moves the cursor to
 * the end. Both reset the cursor to 0 when done, so reading must follow a completed scan.
 */
package com.aldarex.util.formula;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LexicalAnalyser {

	/**
	 * Scan output shared by both scanners; each scan clears it, so tokens from an earlier formula
	 * never survive.
	 */
	List tokenSequence = new ArrayList();

	List symbolTable;

	List keywordTable;

	/**
	 * Parallel to symbolType: isSymbol returns an index into both, e.g. 12 gives "<=" with
	 * T_LESSEQUAL; "&" and "|" share the types of "and" and "or".
	 */
	String[] symbolStrs = new String[] { "+", "-", "*", "/", "=", "(", ")",
			",", "!", "<", ">", "!=", "<=", ">=", "and", "or", "&", "|" };

	int[] symbolType = new int[] { (int) '+', (int) '-', (int) '*', (int) '/',
			(int) '=', (int) '(', (int) ')', (int) ',', (int) '!', (int) '<',
			(int) '>', Symbol.T_NOTEQUAL, Symbol.T_LESSEQUAL, Symbol.T_GREATEQUAL,
			Symbol.T_AND, Symbol.T_OR, Symbol.T_AND, Symbol.T_OR };

	/**
	 * Read cursor into tokenSequence; addToken leaves it at the list size, so it only points at
	 * the first token after a scan resets it to 0.
	 */
	int currentPosition;

	/**
	 * Scan index of parseTheFormula; the error messages of the helper methods also take their
	 * column from it.
	 */
	int curIdx = 0;

	String formulaStr = null;

	public LexicalAnalyser() {
		symbolTable = new ArrayList();
		symbolTable.add(new Symbol("+", (int) '+'));
		symbolTable.add(new Symbol("-", (int) '-'));
		symbolTable.add(new Symbol("*", (int) '*'));
		symbolTable.add(new Symbol("/", (int) '/'));
		// Two-character operators sit before "!", "<" and ">" because string2TokenSequence takes
		// the first match, so "<=" is not split into "<" and "=".
		symbolTable.add(new Symbol("<=", Symbol.T_LESSEQUAL));
		symbolTable.add(new Symbol(">=", Symbol.T_GREATEQUAL));
		symbolTable.add(new Symbol("!=", Symbol.T_NOTEQUAL));

		symbolTable.add(new Symbol("!", (int) '!'));
		symbolTable.add(new Symbol("=", (int) '='));
		symbolTable.add(new Symbol("<", (int) '<'));
		symbolTable.add(new Symbol(">", (int) '>'));
		symbolTable.add(new Symbol("(", (int) '('));
		symbolTable.add(new Symbol(")", (int) ')'));
		symbolTable.add(new Symbol(",", (int) ','));
		currentPosition = 0;
		keywordTable = new ArrayList();
		keywordTable.add(new Symbol("and", Symbol.T_AND));
		keywordTable.add(new Symbol("or", Symbol.T_OR));

	}

	void clearAllTokens() {
		tokenSequence.clear();
	}

	int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Out-of-range positions, including an empty list, give a fresh T_NIL token instead of an
	 * exception; the cursor is not moved.
	 */
	Token getCurrentToken() {
		Token token;
		if ((currentPosition > (tokenSequence.size() - 1))
				|| (currentPosition < 0)) {
			token = new Token();
			token.setType(Symbol.T_NIL);
			return token;
		} else {
			token = (Token) tokenSequence.get(currentPosition);
			return token;
		}
	}

	/**
	 * Returns false at once when the span reaches the end of s, e.g. begin 3 and length 2 in a
	 * 5-character string.
	 */
	boolean isAllLetterOrDigit(String s, int begin, int length) {
		if (begin + length >= s.length()) {
			return false;
		}
		for (int i = begin; i < begin + length; i++) {
			if (!(Character.isLetter(s.charAt(i))
					|| Character.isDigit(s.charAt(i)))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A scanned blank formula holds only T_EOF, so it also counts as empty.
	 */
	public boolean isSequenceEmpty() {
		if (tokenSequence.isEmpty()) {
			return true;
		} else if (((Token) tokenSequence.get(0)).getType() == Symbol.T_EOF) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Returns the token under the cursor and then advances; past the end it returns a new T_NIL
	 * token and leaves the cursor where it is.
	 */
	public Token nextToken() {
		Token nil = new Token();
		nil.setType(Symbol.T_NIL);
		if ((currentPosition > (tokenSequence.size() - 1))
				|| (currentPosition < 0)) {
			return nil;
		} else {
			return (Token) tokenSequence.get(currentPosition++);
		}
	}

	/**
	 * Skips leading '0' and '.' characters and reports whether anything else remains: "0.00" gives
	 * false, "0.50" true, an empty string false.
	 */
	public boolean notZeroReal(String sReal) {
		int i = 0;

		for (i = 0; i < sReal.length()
				&& ((sReal.charAt(i) == '0') || (sReal.charAt(i) == '.')); i++) {
		}
		if (i != sReal.length()) {
			return true;
		}
		return false;
	}

	void resetPosition() {
		currentPosition = 0;
	}

	void setCurrentPosition(int pos) {
		currentPosition = pos;
	}

	/**
	 * @param sequence
	 *            要解析的字符串
	 * @exception SyntaxException
	 *                语法异常.
	 */
	public void string2TokenSequence(String sequence) throws SyntaxException {
		{
			// Declared outside the try so the catch can report the column reached.
			int i = 0;
			try {
				Token token;

				tokenSequence.clear();
				currentPosition = 0;

				for (i = 0; i < sequence.length(); i++) {
					token = new Token();
					token.setType(Symbol.T_NIL);

					if (sequence.charAt(i) == ' ' || sequence.charAt(i) == '\t'
							|| sequence.charAt(i) == '\n'
							|| sequence.charAt(i) == '\r') {
						continue;
					}
					// 优先处理字符串
					if (sequence.charAt(i) == '\'') {
						// Step past the opening quote; the loop below stops on the closing quote,
						// which the outer for then skips.
						i++;
						token.setType(Symbol.T_STRING);
						token.setTokenName("");
						while ((i < sequence.length())
								&& (sequence.charAt(i) != '\'')) {

							// A backslash adds the following character as is, so \' puts a quote
							// into the text without ending it; a backslash in the last position is
							// kept as a plain character.
							if ((sequence.charAt(i) == '\\')
									&& (i < (sequence.length() - 1))) {

								token.setTokenName(""
										+ (token.getTokenName() + sequence
												.charAt(i + 1)));
								i += 2;
							} else {
								token.setTokenName(""
										+ (token.getTokenName() + sequence
												.charAt(i)));
								i++;
							}
						}
						// Running off the end means no closing quote; the token stays T_NIL and,
						// since the identifier checks need i below the length, ends in the syntax
						// error further down.
						if (i == sequence.length()) {
							token.setType(Symbol.T_NIL);
						}

						// Text starting with '$' is read as a date by stringToDate, which throws
						// when the rest does not parse.
						if ((token.getType() != Symbol.T_NIL)
								&& (token.getTokenName().length() > 0)
								&& (token.getTokenName().charAt(0) == '$')) {
							// 转化为时间
							token.setType(Symbol.T_DATE);

							boolean ret = stringToDate(token);
							if (!ret) {
								token.setType(Symbol.T_NIL);
							}

						}
						if (token.getType() != Symbol.T_NIL) {
							addToken(token);
						}

					}
					// 识别数字
					else if (Character.isDigit(sequence.charAt(i))
							|| sequence.charAt(i) == '.') {

						// Digits and dots form one number and any dot makes it T_REAL, so "1.2.3"
						// is collected whole and then rejected by stringToFloat.
						token.setType(Symbol.T_INT);
						token.setTokenName("");
						while ((i < sequence.length())
								&& (Character.isDigit(sequence.charAt(i)) || (sequence
										.charAt(i) == '.'))) {
							if (sequence.charAt(i) == '.') {
								token.setType(Symbol.T_REAL);
							}
							token.setTokenName(""
									+ (token.getTokenName() + sequence
											.charAt(i)));
							i++;
						}
						// Step back onto the last number character because the for loop's i++
						// advances again.
						i--;
						if (token.getType() == Symbol.T_INT) { // 整数
							stringToInt(token);
						} else if (token.getType() == Symbol.T_REAL) {// 浮点数
							stringToFloat(token);
						}
						addToken(token);
					}
					// 识别符号
					else {
						if (token.getType() == Symbol.T_NIL) {
							for (int j = 0; j < symbolTable.size(); j++) {
								int symLen = ((Symbol) symbolTable.get(j))
										.getString().length();
								if (symLen + i <= sequence.length()) {
									String t1 = sequence.substring(i, symLen
											+ i);
									String t2 = ((Symbol) symbolTable.get(j))
											.getString();
									if (t1.compareTo(t2) == 0
											&& !isAllLetterOrDigit(sequence, i,
													symLen)) {
										token.setType(((Symbol) symbolTable
												.get(j)).getType());
										// Skip the rest of the matched symbol, less the one step
										// the for loop adds.
										i += symLen - 1;
										addToken(token);
										break;
									}
								}
							}
						}
					}
					// 常量和关键字
					if (token.getType() == Symbol.T_NIL) {
						int j;
						// 不是数字和符号...再次判断是否为保留字、变量、常量..
						boolean tokenFound = false;
						token.setTokenName("");
						// Identifiers start with a letter, '_' or '$' and continue with letters,
						// digits, '_' or '$'.
						if ((i < sequence.length())
								&& (Character.isLetter(sequence.charAt(i))
										|| (sequence.charAt(i) == '_') || (sequence
										.charAt(i) == '$'))) {
							// 变量标识
							while ((i < sequence.length())
									&& (Character.isLetter(sequence.charAt(i))
											|| Character.isDigit(sequence
													.charAt(i)) || (sequence
											.charAt(i) == '_')
									|| (sequence.charAt(i) == '$'))) {
								token.setType(Symbol.T_ID);
								token.setTokenName(""
										+ (token.getTokenName() + sequence
												.charAt(i)));
								i++;

							}
							// i now sits on the first character after the identifier; stepping
							// back lets the for loop revisit it, while a space or the end of input
							// is simply passed over.
							if ((i < sequence.length())
									&& (sequence.charAt(i) != ' ')) {
								i--;
							}

							// "true" and "false" become T_BOOLEAN, "and" and "or" take their
							// keyword types, and any other name remains T_ID.
							if (token.getType() != Symbol.T_NIL) {
								if (token.getTokenName().compareTo("true") == 0) {
									token.setType(Symbol.T_BOOLEAN);
									token.setTokenBool(true);
								} else {
									if (token.getTokenName().compareTo("false") == 0) {
										token.setType(Symbol.T_BOOLEAN);
										token.setTokenBool(false);
									} else {
										tokenFound = false;
										for (j = 0; j < keywordTable.size()
												&& !tokenFound; j++) {

											String s1, s2;
											s1 = token.getTokenName();
											s2 = ((Symbol) keywordTable.get(j))
													.getString();
											if (s1.compareTo(s2) == 0) {
												tokenFound = true;
												token.setType(((Symbol) keywordTable
														.get(j)).getType());
											}
										}
									}
								}
								addToken(token);
							}

						} else if ((i < sequence.length())
								&& (sequence.charAt(i) == '@')) {

							// 查找类似： @ABCD 字符
							i++;
							// The '@' stays in the name; '@' must be followed by a letter or '_',
							// otherwise the type stays T_NIL and the syntax error below follows.
							token.setTokenName("@");
							if ((i < sequence.length())
									&& (Character.isLetter(sequence.charAt(i)) || (sequence
											.charAt(i) == '_'))) {

								while ((i < sequence.length())
										&& (Character
												.isLetter(sequence.charAt(i))
												|| Character.isDigit(sequence
														.charAt(i)) || (sequence
												.charAt(i) == '_'))) {
									token.setType(Symbol.T_FUNID);
									token.setTokenName(""
											+ (token.getTokenName() + sequence
													.charAt(i)));
									i++;
								}

							}
							if ((i < sequence.length())
									&& (sequence.charAt(i) != ' ')) {
								i--;
							}
							if (token.getType() != Symbol.T_NIL) {
								addToken(token);
							}
						}
					}
					// Nothing matched: a T_ERROR token is recorded before throwing, so the partial
					// list ends with it.
					if (token.getType() == Symbol.T_NIL) {

						token.setType(Symbol.T_ERROR);
						addToken(token);
						throw new SyntaxException("Exception in formula ["
								+ sequence + "] at column " + i);
					}

				}
				// The closing T_EOF marks the end; the cursor is reset because addToken left it at
				// the end.
				token = new Token();
				token.setType(Symbol.T_EOF);
				addToken(token);
				currentPosition = 0;
				return;
			} catch (SyntaxException se) {
				throw se;
			} catch (Exception e) {
				// Other runtime failures are wrapped with the formula and the column reached; a
				// SyntaxException passes through unchanged above.
				throw new SyntaxException("Exception in formula [" + sequence
						+ "] at column " + i, e);
			}
		}

	}

	/**
	 * Builds the token list with stricter rules than string2TokenSequence: words between symbols
	 * and whitespace go into tmpBuf and are typed by addToken(String), and two data tokens in a
	 * row, data right after a closing bracket, or a badly placed symbol throw SyntaxException. For
	 * "$a + 2" the result is T_ID, the '+' symbol, T_INT and T_EOF.
	 */
	public void parseTheFormula(String src) throws Exception {
		clearAllTokens();
		
		formulaStr = src;
		curIdx = 0;

		// Each char put in a token uses up at least one char of src, so no token is longer.
		char[] tmpBuf = new char[src.length()];
		int curTmpLen = 0;
		int length = src.length();
		int symIdx;

		// 最近一个token的类别：0 无，1 符号，2 数据
		int recentTokenType = 0;
		Token recentToken = null;

		char chr;

		while (curIdx < length) {
			// Only space, carriage return and newline count as whitespace here; a tab becomes part
			// of a word.
			chr = src.charAt(curIdx);

			// 跳过无效字符
			while ((chr == ' ' || chr == '\r' || chr == '\n')) {
				curIdx++;
				if (curIdx >= length)
					break;
				chr = src.charAt(curIdx);
			}
			if (curIdx >= length)
				break;

			// 开始判断TOKEN
			curTmpLen = 0;

			// 判断是否为符号
			if ((symIdx = isSymbol(src, curIdx)) >= 0/* 符号 */) {
				// 先将符号加入
				String symb = symbolStrs[symIdx];
				// Symbol at the start of a token: it is checked only against a preceding symbol,
				// so one after data or at the very start of src passes.
				Token token = new Token();
				token.setType(symbolType[symIdx]);
				token.setTokenName(symb);

				if (recentTokenType == 1/* 符号 */) {
					// 判断左右是否允许紧贴在一起
					checkSymbolTokenCompatable(recentToken, token);
				}

				recentTokenType = 1;/* 符号 */
				recentToken = token;
				addToken(token);
				curIdx += symb.length();
				continue;
			}

			// Collects one word or quoted string into tmpBuf until whitespace or a symbol ends it.
			while (curIdx < length) {
				chr = src.charAt(curIdx);
				// 跳过无效字符
				if (chr == ' ' || chr == '\r' || chr == '\n') {
					// A plain word ends at whitespace; a buffer that starts with a quote keeps
					// collecting, so a quoted string is only emitted at a symbol or at the end of
					// input.
					if (curTmpLen > 0 && tmpBuf[0] != '\'') {
						String tokenName = new String(tmpBuf, 0, curTmpLen);
						// 普通数据...
						if (recentTokenType == 2) {
							// Two data words with only whitespace between them, as in "$a $b",
							// throw here or in the final flush.
							throw new SyntaxException(
									"Formula ["
											+ this.formulaStr
											+ "]Syntax error at column ["
											+ (curIdx - tokenName.length())
											+ "] token ['" + tokenName
											+ "'] uncompatable symbol!");
						} else if (recentToken != null
								&& recentToken.tokenType == Symbol.T_RBRACKET) {
							throw new SyntaxException(
									"Formula ["
											+ this.formulaStr
											+ "]Syntax error at column ["
											+ (curIdx - tokenName.length())
											+ "] token ['" + tokenName
											+ "'] uncompatable symbol!");
						}
						recentTokenType = 2;
						addToken(tokenName);
						curTmpLen = 0;
						curIdx++;
						break;
					}

					if (curTmpLen > 0) {
						tmpBuf[curTmpLen++] = chr;
					}
					curIdx++;
					continue;
				}
				// Outside quotes a backslash copies the next character into the word and drops
				// itself; a backslash as the last character adds nothing.
				if (chr == '\\') {
					// 放弃特殊字符的解析
					if (curIdx + 1 < length) {
						tmpBuf[curTmpLen++] = src.charAt(curIdx + 1);
					}
					curIdx += 2;
					continue;
				}

				// The quotes stay in the buffer so addToken(String) recognises a string; an escape
				// inside copies the next character without the backslash.
				if (chr == '\'') {
					tmpBuf[curTmpLen++] = src.charAt(curIdx);

					// 尝试获取string
					curIdx++;
					while (curIdx < length) {
						chr = src.charAt(curIdx);
						if (chr == '\'') {
							tmpBuf[curTmpLen++] = chr;
							curIdx++;
							break;
						}
						if (chr == '\\') {
							// 放弃特殊字符的解析
							if (curIdx + 1 < length) {
								tmpBuf[curTmpLen++] = src.charAt(curIdx + 1);
							}
							curIdx += 2;
							continue;
						}
						tmpBuf[curTmpLen++] = chr;
						curIdx++;
					}
					// An unterminated string reaches the end of input and is flushed by the final
					// block, where addToken(String) rejects it for lacking a closing quote.
					if (curIdx >= length)
						break;
					chr = src.charAt(curIdx);
					// 跳过无效字符
					while ((chr == ' ' || chr == '\r' || chr == '\n')) {
						curIdx++;
						if (curIdx >= length)
							break;
						chr = src.charAt(curIdx);
					}
					continue;
				}

				if (curIdx >= length)
					break;
				// 判断是否为符号
				// 防止误判：标识符中间的 and /or 保留字
				if ((symIdx = isSymbol(src, curIdx)) >= 0/* 符号 */) {

					// Inside a name, "and " or "or " belongs to the name. For "band x" the buffer
					// "b" must not be split off. After a closed quoted string it is the operator.
					if ((symIdx == 14 || symIdx == 15) && curTmpLen > 0 && tmpBuf[0] != '\'') {
						// 误判
						symIdx = -1;
					}

					if (symIdx >= 0) {

						// The pending word becomes a data token before the symbol, under the same
						// adjacency checks as at whitespace.
						if (curTmpLen > 0) {
							String tokenName = new String(tmpBuf, 0, curTmpLen);
							// 普通数据...
							if (recentTokenType == 2) {
								throw new SyntaxException(
										"Formula ["
												+ this.formulaStr
												+ "]Syntax error at column ["
												+ (curIdx - tokenName
														.length())
												+ "] token ['" + tokenName
												+ "'] uncompatable symbol!");
							} else if (recentToken != null
									&& recentToken.tokenType == Symbol.T_RBRACKET) {
								throw new SyntaxException(
										"Formula ["
												+ this.formulaStr
												+ "]Syntax error at column ["
												+ (curIdx - tokenName
														.length())
												+ "] token ['" + tokenName
												+ "'] uncompatable symbol!");
							}
							recentTokenType = 2;
							addToken(tokenName);
							curTmpLen = 0;
						}

						// 将符号加入
						String symb = symbolStrs[symIdx];
						Token token = new Token();
						token.setType(symbolType[symIdx]);
						token.setTokenName(symb);

						if (recentTokenType == 1/* 符号 */) {
							// 判断左右是否允许紧贴在一起
							checkSymbolTokenCompatable(recentToken, token);
						}

						recentTokenType = 1;/* 符号 */
						recentToken = token;
						addToken(token);
						curIdx += symb.length();
						break;// 跳出内循环
					}
				}
				// 放入BUF
				tmpBuf[curTmpLen++] = chr;
				curIdx++;
				if (curIdx >= length) {
					break;
				}
			}
		}

		// Flush the last word at the end of input, again refusing data after data or after a
		// closing bracket.
		if (curTmpLen != 0) {
			// 结束
			String tokenName = new String(tmpBuf, 0, curTmpLen);
			// 普通数据...
			if (recentTokenType == 2) {
				throw new SyntaxException("Formula [" + this.formulaStr
						+ "]Syntax error at column ["
						+ (curIdx - tokenName.length()) + "] token ['"
						+ tokenName + "'] uncompatable symbol!");
			} else if (recentToken != null
					&& recentToken.tokenType == Symbol.T_RBRACKET) {
				throw new SyntaxException("Formula [" + this.formulaStr
						+ "]Syntax error at column ["
						+ (curIdx - tokenName.length()) + "] token ['"
						+ tokenName + "'] uncompatable symbol!");
			}
			recentTokenType = 2;
			addToken(tokenName);
		}

		// End marker; the cursor is rewound from the end where addToken left it.
		Token token = new Token();
		token.setType(Symbol.T_EOF);
		addToken(token);
		currentPosition = 0;
	}

	/**
	 * Decides whether a symbol may directly follow another: after T_LBRACKET only T_LBRACKET,
	 * T_RBRACKET, T_NOT or T_MINUS; after T_RBRACKET a closing bracket, arithmetic, comparison,
	 * T_AND, T_OR or T_COMMA; after any operator or T_COMMA only T_LBRACKET or T_MINUS. Any other
	 * preceding type throws, so T_MINUS after T_ADD passes and T_MULT after T_ADD throws.
	 */
	private void checkSymbolTokenCompatable(Token recentToken, Token token)
			throws SyntaxException {
		String tokenName = token.tokenName;
		if (recentToken.tokenType == Symbol.T_LBRACKET) {
			if ((token.tokenType != Symbol.T_LBRACKET)
					&& (token.tokenType != Symbol.T_RBRACKET)
					&& (token.tokenType != Symbol.T_NOT)
					&& (token.tokenType != Symbol.T_MINUS)) {
				throw new SyntaxException("Formula [" + formulaStr
						+ "]Syntax error at column ["
						+ (curIdx - tokenName.length()) + "] token ['"
						+ tokenName + "'] uncompatable symbol!");
			}
		} else if (recentToken.tokenType == Symbol.T_RBRACKET) {
			if ((token.tokenType != Symbol.T_RBRACKET)
					&& (token.tokenType != Symbol.T_ADD)
					&& (token.tokenType != Symbol.T_MINUS)
					&& (token.tokenType != Symbol.T_MULT)
					&& (token.tokenType != Symbol.T_DIV)
					&& (token.tokenType != Symbol.T_AND)
					&& (token.tokenType != Symbol.T_OR)
					&& (token.tokenType != Symbol.T_NOTEQUAL)
					&& (token.tokenType != Symbol.T_EQUAL)
					&& (token.tokenType != Symbol.T_GREAT)
					&& (token.tokenType != Symbol.T_LESS)
					&& (token.tokenType != Symbol.T_GREATEQUAL)
					&& (token.tokenType != Symbol.T_LESSEQUAL)
					&& (token.tokenType != Symbol.T_COMMA)) {
				throw new SyntaxException("Formula [" + formulaStr
						+ "]Syntax error at column ["
						+ (curIdx - tokenName.length()) + "] token ['"
						+ tokenName + "'] uncompatable symbol!");
			}
		} else if ((recentToken.tokenType == Symbol.T_NOT)
				|| (recentToken.tokenType == Symbol.T_NOTEQUAL)
				|| (recentToken.tokenType == Symbol.T_EQUAL)
				|| (recentToken.tokenType == Symbol.T_GREAT)
				|| (recentToken.tokenType == Symbol.T_LESS)
				|| (recentToken.tokenType == Symbol.T_GREATEQUAL)
				|| (recentToken.tokenType == Symbol.T_LESSEQUAL)
				|| (recentToken.tokenType == Symbol.T_ADD)
				|| (recentToken.tokenType == Symbol.T_MINUS)
				|| (recentToken.tokenType == Symbol.T_MULT)
				|| (recentToken.tokenType == Symbol.T_DIV)
				|| (recentToken.tokenType == Symbol.T_AND)
				|| (recentToken.tokenType == Symbol.T_OR)
				|| (recentToken.tokenType == Symbol.T_COMMA)) {
			if ((token.tokenType != Symbol.T_LBRACKET)
					&& (token.tokenType != Symbol.T_MINUS)) {
				throw new SyntaxException("Formula [" + formulaStr
						+ "]Syntax error at column ["
						+ (curIdx - tokenName.length()) + "] token ['"
						+ tokenName + "'] uncompatable symbol!");
			}
		} else {
			throw new SyntaxException("Formula [" + formulaStr
					+ "]Syntax error at column ["
					+ (curIdx - tokenName.length()) + "] token ['"
					+ tokenName + "'] uncompatable symbol!");
		}

	}

	/**
	 * Moves the cursor to the end of the list, so scanners reset it to 0 once they finish.
	 */
	void addToken(Token token) {
		tokenSequence.add(token);
		currentPosition = tokenSequence.size();
	}

	/**
	 * Types a buffered word by its first character and content: quoted text becomes T_STRING (or a
	 * date if it starts with '$'), '@' gives T_FUNID, '$' gives T_ID, digits with a dot a real,
	 * plain digits an integer, and true/false a boolean. Anything else throws, so a bare name such
	 * as x is rejected and variables must carry '$'.
	 */
	private void addToken(String tokenName) throws SyntaxException {

		Token token /* 新Token */= null;
		char chr0 = tokenName.charAt(0);
		if (chr0 == '\'') {
			if (tokenName.endsWith("'")) {
				String tkStr = tokenName.substring(1, tokenName.length() - 1);
				token = new Token();
				token.setType(Symbol.T_STRING);
				token.setTokenName(tkStr);
				if (tkStr.length() > 0 && tkStr.charAt(0) == '$') {
					stringToDate(token);
				}
			} else {
				throw new SyntaxException("Formula [" + this.formulaStr
						+ "]Syntax error at column ["
						+ (curIdx - tokenName.length()) + "] token ['"
						+ tokenName + "'] string token should end with [']!");
			}

		}
		// 识别列标识
		else if (chr0 == '@') {
			token = new Token();
			token.setType(Symbol.T_FUNID);
			token.setTokenName(tokenName);
		}
		// 识别变量
		else if (chr0 == '$') {
			token = new Token();
			token.setType(Symbol.T_ID);
			token.setTokenName(tokenName);
		}

		else if (tokenName.indexOf('.') != -1) {
			// 识别浮点型数
			if (isAllNumber(tokenName)) {
				token = new Token();
				token.setTokenName(tokenName);
				stringToFloat(token);
			} else {
				throw new SyntaxException("Formula [" + this.formulaStr
						+ "]Syntax error at column ["
						+ (curIdx - tokenName.length()) + "] token ['"
						+ tokenName + "']!");
			}
		}
		// 识别整型数
		else if (isAllNumber(tokenName)) {
			token = new Token();

			token.setTokenName(tokenName);
			stringToInt(token);
		}
		// 识别布尔常量
		else if ("true".equals(tokenName)) {
			token = new Token();

			token.setTokenBool(true);
		} else if ("false".equals(tokenName)) {
			token = new Token();

			token.setTokenBool(false);
		} else {
			throw new SyntaxException("Formula [" + this.formulaStr
					+ "] Syntax error at column ["
					+ (curIdx - tokenName.length()) + "] token ['" + tokenName
					+ "'] invalid token!");
		}

		if (token != null) {
			addToken(token);
		}

	}

	/**
	 * True for empty text and for any mix of digits and dots, so "1.2.3" passes here and fails
	 * later in stringToFloat.
	 */
	private boolean isAllNumber(String src) {
		boolean allNum = true;
		for (int i = 0; i < src.length(); i++) {
			char chr = src.charAt(i);
			if (!((chr >= '0' && chr <= '9') || (chr == '.'))) {
				allNum = false;
				break;
			}
		}
		return allNum;
	}

	/**
	 * Returns the symbolStrs index of the operator starting at idx, or -1. The first eight
	 * characters map straight to indices 0 to 7; '!', '<' and '>' (8 to 10) become 11 to 13 when
	 * '=' follows; '&' and '|' give 16 and 17.
	 */
	private int isSymbol(String src, int idx) {

		char[] symboles = new char[] { '+', '-', '*', '/', '=', '(', ')', ',',
				'!', '<', '>' };

		char chr = src.charAt(idx);
		char chr2 = 0;
		if (idx + 1 < src.length()) {
			chr2 = src.charAt(idx + 1);
		}

		// , <= , < , >= , > ! !=
		int i = 0;
		// 单符号判断
		for (i = 0; i < symboles.length && (chr != symboles[i]); i++)
			;
		if (i < 8) {
			return i;
		} else if (i >= 8 && i <= 10) {
			// 双符号判断
			if (chr2 == '=') {
				return i + 3;
			} else {
				return i;
			}
		} else if (chr == '&') {
			return 16;
		} else if (chr == '|') {
			return 17;
		}

		// and
		if (src.indexOf("and ", idx) == idx) {
			// 是And 符号
			return 14;
		}
		// or
		if (src.indexOf("or ", idx) == idx) {
			// 是Or 符号
			return 15;
		}

		return -1;
	}

	/* 将以$开头的字符串转换为日期. 如果转换成功返回true */
	public boolean stringToDate(Token token) throws SyntaxException {
		String s = token.getTokenName();
		try {
			Date value = null;

			String dateStr = s.substring(1);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			ParsePosition pos = new ParsePosition(0);

			value = formatter.parse(dateStr, pos);
			if (value == null) {
				throw new SyntaxException("Formula [" + formulaStr
						+ "]Syntax error at column ["
						+ (curIdx - s.length()) + "] token ['" + s
						+ "'] invalid Date String!");
			}
			token.setTokenDate(value);
			token.setType(Symbol.T_DATE);
			return true;

		} catch (Exception e) {

			throw new SyntaxException("Formula [" + formulaStr
					+ "]Syntax error at column [" + (curIdx - s.length())
					+ "] token ['" + s + "'] invalid Date String!", e);

		}
	}

	/**
	 * Parses as Float, turning a lone "." into 0; only text that Float rejects is retried as
	 * BigDecimal with type T_DECIMAL, and if that fails too a SyntaxException is thrown.
	 */
	void stringToFloat(Token token) throws SyntaxException {
		String s = token.getTokenName();
		try {
			token.setType(Symbol.T_REAL);
			Float f;
			if (s.compareTo(".") == 0) {
				s = "0";
			}

			f = new Float(s);
			token.setTokenReal(f);

		} catch (NumberFormatException e) {

			try {
				// 若出错则尝试用BigDecimal表示
				BigDecimal decimal = new BigDecimal(s);
				token.setTokenDecimal(decimal);
				token.setType(Symbol.T_DECIMAL);
			} catch (Exception e1) {
				throw new SyntaxException("Formula [" + formulaStr
						+ "]Syntax error at column [" + (curIdx - s.length())
						+ "] token ['" + s + "'] invalid Real data!", e);
			}
		}
	}

	/**
	 * Integer.parseInt overflow falls back to BigInteger: "2147483648" exceeds int and becomes
	 * T_BIG_INTEGER.
	 */
	void stringToInt(Token token) throws SyntaxException {

		String s = token.getTokenName();
		try {
			token.setType(Symbol.T_INT);
			int i = Integer.parseInt(s);
			token.setTokenInt(i);
			return;
		} catch (NumberFormatException e) {

			// 整数上溢,判断是否为大数字BigInteger
			try {
				BigInteger value = new BigInteger(s);
				token.setTokenBigInteger(value);
				token.setType(Symbol.T_BIG_INTEGER);
			} catch (Exception e1) {
				throw new SyntaxException("Formula [" + formulaStr
						+ "]Syntax error at column [" + (curIdx - s.length())
						+ "] token ['" + s + "'] invalid Integer data!", e);
			}
		}
	}

}
