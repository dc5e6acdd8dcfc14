/*
 * Pairs an operator or keyword spelling with an int type code. Single-character operators use the
 * character's own code, so T_ADD is 43 and can be compared directly with a character read from
 * input. Multi-character operators, value kinds and markers use negative codes that cannot clash
 * with characters.
 */
package com.aldarex.util.formula;

public class Symbol {
    public static final int T_ADD = '+';
    public static final int T_MINUS = '-';
    public static final int T_MULT = '*';
    public static final int T_DIV = '/';
    public static final int T_NOT = '!';
    public static final int T_EQUAL = '=';
    public static final int T_LESS = '<';
    public static final int T_GREAT = '>';
    public static final int T_LBRACKET = '(';
    public static final int T_RBRACKET = ')';
    public static final int T_COMMA = ',';
    /**
     * All codes here are distinct; a new constant needs a value no other constant uses, and
     * positive values are taken by character codes.
     */
    public static final int T_LESSEQUAL = -10;
    public static final int T_GREATEQUAL = -11;
    public static final int T_NOTEQUAL = -12;
    /**
     * Same values as StreamTokenizer's TT_EOF (-1) and TT_EOL ('\n').
     */
    public static final int T_EOF = -1;
    public static final int T_EOL = '\n';
    public static final int T_INT = -2;
    public static final int T_REAL = -3;
    public static final int T_WORD = -4;
    public static final int T_STRING = -5;
    public static final int T_DATE = -6;
    public static final int T_ID = -7;
    public static final int T_FUNID = -8;
    public static final int T_ERROR = -9;
    public static final int T_AND = -14;
    public static final int T_OR = -15;
    public static final int T_BOOLEAN = -18;
    public static final int T_NIL = -19;
    public static final int T_NOTHING = -20;
    public static final int T_ENDLINE = -21;
    public static final int T_BIG_INTEGER = -22;
    public static final int T_DECIMAL = -23;

    private int fieldType = 0;
    /**
     * Starts empty, but the constructor always overwrites it; setString stores whatever it is
     * given, null included.
     */
    private String fieldString = new String();

    public Symbol(String name, int type) {
        setString(name);
        setType(type);
    }

    public String getString() {
        return fieldString;
    }

    public int getType() {
        return fieldType;
    }

    public void setString(String string) {
        fieldString = string;
    }

    public void setType(int type) {
        fieldType = type;
    }
}
