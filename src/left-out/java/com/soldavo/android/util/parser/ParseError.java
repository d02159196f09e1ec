/*
 * Holds a pair of strings plus an integer kind fixed at construction, and picks its equality,
 * hashing and text form by that kind. The reader constructor gives kind 0 from the reader's cursor
 * position and a formatted message. The two-string constructor gives kind 2, and the single-string
 * one gives kind 3. The int constructor gives any kind with both strings null. Value equality and
 * hashing exist only for kind 1, and kinds other than 0, 1 and 2 fall back to Object's behaviour
 * throughout.
 */
package com.soldavo.android.util.parser;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment$$ExternalSyntheticOutline0;

import java.util.UUID;
import org.jsoup.parser.CharacterReader;

public final class ParseError {
   // Selects which merged behaviour equals, hashCode and toString use.
   public final int classId;
   public String cursorPos;
   public String errorMsg;

   /**
    * Both strings start null here, so for kind 1 a caller must assign the public fields
    * afterwards.
    */
   public ParseError(int classId) {
      this.classId = classId;
   }

   public ParseError(String cursorPos, String errorMsg) {
      this.classId = 2;
      this.cursorPos = cursorPos;
      this.errorMsg = errorMsg;
   }

   /**
    * The format is applied to args with the default locale, and a bad format string makes
    * String.format throw.
    */
   public ParseError(CharacterReader reader, String format, Object[] args) {
      this.classId = 0;
      this.cursorPos = reader.cursorPos();
      this.errorMsg = String.format(format, args);
   }

   public ParseError(String value) {
      this.classId = 3;
      this.cursorPos = UUID.randomUUID().toString();
      // A null value stays null, and a string of six or fewer characters is kept whole through
      // Math.max, e.g. "abcdefgh" becomes "cdefgh" while "abc" stays "abc".
      if (value == null) {
         this.errorMsg = null;
      } else {
         // keep only the last six characters
         this.errorMsg = value.substring(Math.max(0, value.length() - 6));
      }
   }

   @Override
   public boolean equals(Object other) {
      switch (this.classId) {
         case 1: {
            boolean equal = false;
            // Kind 1 is equal only to a Pair whose first and second match cursorPos and errorMsg,
            // with null matching null, so it never equals another ParseError.
            if (other instanceof Pair) {
               Pair pair = (Pair) other;
               Object first = pair.first;
               String cursorPos = this.cursorPos;
               if (first == cursorPos || first != null && first.equals(cursorPos)) {
                  String errorMsg = this.errorMsg;
                  Object second = pair.second;
                  if (second == errorMsg || second != null && second.equals(errorMsg)) {
                     equal = true;
                  }
               }
            }
            return equal;
         }
         default:
            return super.equals(other);
      }
   }

   @Override
   public int hashCode() {
      switch (this.classId) {
         case 1: {
            String cursorPos = this.cursorPos;
            int firstHash = cursorPos == null ? 0 : cursorPos.hashCode();
            String errorMsg = this.errorMsg;
            // Null fields count as 0 before the XOR, so a kind-1 instance with both fields null
            // hashes to 0.
            return firstHash ^ (errorMsg != null ? errorMsg.hashCode() : 0);
         }
         default:
            return super.hashCode();
      }
   }

   @Override
   public String toString() {
      switch (this.classId) {
         case 0:
            // For example, position "12" and message "bad" print as "<12>: bad".
            return "<" + this.cursorPos + ">: " + this.errorMsg;
         case 1:
            return "Pair{" + this.cursorPos + " " + this.errorMsg + "}";
         case 2: {
            String cursorPos = this.cursorPos;
            int capacity = Fragment$$ExternalSyntheticOutline0.m(2, cursorPos);
            String errorMsg = this.errorMsg;
            int totalCapacity = Fragment$$ExternalSyntheticOutline0.m(capacity, errorMsg);
            // Joins with a comma and space, e.g. "a" and "b" give "a, b", and a null field appears
            // as "null".
            return new StringBuilder(totalCapacity).append(cursorPos).append(", ").append(errorMsg).toString();
         }
         default:
            return super.toString();
      }
   }
}
