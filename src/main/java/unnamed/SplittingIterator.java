/*
 * Lazily cuts a CharSequence into pieces at a single character (strategy type 0) or at regex
 * matches (any other type). hasNext finds and caches the next piece and next hands it out, moving
 * state back to needs-computing; state 4 marks a search in progress and state 3 the end. nextStart
 * holds where the next piece begins, or -1 once the input is used up. Splitting "a,b" on ',' gives
 * "a" then "b", and "a," gives "a" then an empty final piece.
 */
package unnamed;

import java.util.Iterator;
import java.util.regex.Matcher;

public final class SplittingIterator implements Iterator {
   public final CharSequence input;
   public final int strategyType;
   public final Object strategyState;
   // 1 = value ready, 2 = needs computing, 3 = exhausted, 4 = computing
   public int state;
   public String nextValue;
   public int nextStart;
   /**
    * Pieces left before the rest of the input becomes one final piece; Integer.MAX_VALUE leaves it
    * unlimited.
    */
   public int remainingLimit;

   public SplittingIterator(CharSequence toSplit, Object splitterObject, int splitterType) {
      this.strategyType = splitterType;
      this.strategyState = splitterObject;
      this.state = 2;
      this.nextStart = 0;
      this.remainingLimit = 2147483647;
      this.input = toSplit;
   }

   @Override
   public final boolean hasNext() {
      int state = this.state;
      // State 4 means hasNext was re-entered during a search, which is refused.
      if (state == 4) {
         throw new IllegalStateException();
      }
      int ordinal = state - 1;
      String value = null;
      if (state == 0) {
         throw null;
      }
      // State 1 returns true at once with the cached piece, state 3 returns false, and only state
      // 2 searches.
      if (ordinal != 0) {
         if (ordinal != 2) {
            this.state = 4;
            int start = this.nextStart;
            while (true) {
               int end = this.nextStart;
               // -1 means the final piece was already taken, so the iterator ends.
               if (end == -1) {
                  this.state = 3;
                  break;
               }
               int type = this.strategyType;
               CharSequence sequence = this.input;
               Object strategy = this.strategyState;
               search: switch (type) {
                  case 0: {
                     SingleCharMatcher charMatcher = (SingleCharMatcher) strategy;
                     int length = sequence.length();
                     IndexChecks.checkPositionIndex(end, length);
                     for (; end < length; end++) {
                        if (sequence.charAt(end) == charMatcher.match) {
                           break search;
                        }
                     }
                     // No separator is left, so the piece below runs to the end of the input.
                     end = -1;
                     break;
                  }
                  default: {
                     Matcher matcher = (Matcher) ((PatternMatcher) strategy).matcher;
                     if (matcher.find(end)) {
                        end = matcher.start();
                        break;
                     }
                     end = -1;
                     break;
                  }
               }
               int separatorEnd;
               if (end == -1) {
                  end = sequence.length();
                  this.nextStart = -1;
                  separatorEnd = -1;
               } else {
                  switch (type) {
                     case 0:
                        separatorEnd = end + 1;
                        break;
                     default:
                        separatorEnd = ((Matcher) ((PatternMatcher) strategy).matcher).end();
                        break;
                  }
                  this.nextStart = separatorEnd;
               }
               // an empty separator match at the start is skipped by one character
               if (separatorEnd == start) {
                  // The piece keeps its original start and only the search point moves on;
                  // stepping past the end stops the search.
                  separatorEnd++;
                  this.nextStart = separatorEnd;
                  if (separatorEnd > sequence.length()) {
                     this.nextStart = -1;
                  }
                  continue;
               }
               if (start < end) {
                  sequence.charAt(start);
               }
               if (start < end) {
                  sequence.charAt(end - 1);
               }
               int remaining = this.remainingLimit;
               // With one piece left, the rest of the input, separators included, becomes that
               // piece.
               if (remaining == 1) {
                  end = sequence.length();
                  this.nextStart = -1;
                  if (end > start) {
                     sequence.charAt(end - 1);
                  }
               } else {
                  this.remainingLimit = remaining - 1;
               }
               // The piece spans from start up to the separator, excluding it.
               value = sequence.subSequence(start, end).toString();
               break;
            }
            this.nextValue = value;
            if (this.state != 3) {
               this.state = 1;
               return true;
            }
            return false;
         }
         return false;
      }
      return true;
   }

   @Override
   public final Object next() {
      // next calls hasNext itself, so it works without a prior hasNext; state 2 afterwards makes
      // the following call search again, and nextValue is cleared so the iterator drops its
      // reference.
      if (this.hasNext()) {
         this.state = 2;
         String value = this.nextValue;
         this.nextValue = null;
         return value;
      } else {
         // With nothing left, Failures.noSuchElement is called.
         Failures.noSuchElement();
         return null;
      }
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException();
   }
}
