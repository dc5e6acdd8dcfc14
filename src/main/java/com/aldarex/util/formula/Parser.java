/*
 * Keeps a table of operator and keyword spellings with their Symbol type codes. It also tokenizes
 * a character stream with StreamTokenizer, printing each token's type code and then its number,
 * word or raw type to standard output.
 */
package com.aldarex.util.formula;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Vector;

class Parser {
  Vector tokenSequence = new Vector();
  Vector symbol = new Vector();

  public Parser() {
    symbol.addElement(new Symbol("+", Symbol.T_ADD));
    symbol.addElement(new Symbol("-", Symbol.T_MINUS));
    symbol.addElement(new Symbol("*", Symbol.T_MULT));
    symbol.addElement(new Symbol("/", Symbol.T_DIV));
    symbol.addElement(new Symbol("!", Symbol.T_NOT));
    symbol.addElement(new Symbol("=", Symbol.T_EQUAL));
    symbol.addElement(new Symbol("<", Symbol.T_LESS));
    symbol.addElement(new Symbol(">", Symbol.T_GREAT));
    symbol.addElement(new Symbol("<=", Symbol.T_LESSEQUAL));
    symbol.addElement(new Symbol(">=", Symbol.T_GREATEQUAL));
    symbol.addElement(new Symbol("!=", Symbol.T_NOTEQUAL));
    symbol.addElement(new Symbol("(", Symbol.T_LBRACKET));
    symbol.addElement(new Symbol(")", Symbol.T_RBRACKET));
    symbol.addElement(new Symbol(",", Symbol.T_COMMA));
    symbol.addElement(new Symbol("and", Symbol.T_AND));
    symbol.addElement(new Symbol("or", Symbol.T_OR));
  }

  void init() {
  }

  void parse(Reader r) throws IOException {
    StreamTokenizer st = new StreamTokenizer(r);
    st.quoteChar('\"');
    st.slashStarComments(true);

    boolean inRule = false;
    int i = 0;
    for (int token = st.nextToken(); token != StreamTokenizer.TT_EOF;
                        token = st.nextToken()) {
      i++;
      // Prints the raw code first: -2 for a number, -3 for a word, or the character itself for an
      // ordinary character, e.g. 43 for '+'.
      System.out.println(token);
      switch (token) {
        case StreamTokenizer.TT_NUMBER:
          System.out.println("number:");
          // nval is a double, so an input 1 prints as 1.0.
          System.out.println(st.nval);
          break;
        case StreamTokenizer.TT_EOL:
          System.out.println("this is the end");
          break;
        case StreamTokenizer.TT_WORD:
          System.out.println("word:");
          System.out.println(st.sval);
          break;
        default:
          System.out.println(st.ttype);
      }
    }
  }
}
