/*
 * Turns a root note name and a scale name into a list of Note objects whose indexes run from 24 to
 * 83. The constructor first looks up the scale's interval list with buildIntervals and stores it
 * in the intervals field. It then calls buildNotes, which reads that field rather than its
 * scale-name argument, so the two calls must stay in this order. buildNotes finds the root's
 * position among sharp-only note names, adds each interval to it in successive octaves and keeps
 * only indexes inside the range. An unknown scale name yields no intervals and therefore no notes.
 */
package com.minevan.multitrackengineerlite;

import java.util.ArrayList;

/**
 * Holds one scale: its two input names, the interval list picked for the scale name and the
 * computed notes, all package-private fields filled once by the constructor.
 */
public class ScaleNotes {
    /**
     * Scale name as passed to the constructor; buildIntervals matches it case-sensitively against
     * the names in its table.
     */
    String scaleName;
    /**
     * Root name as given; buildNotes assigns it again with the value it receives, which from the
     * constructor is the same one.
     */
    String rootNote;
    /**
     * Raw list of Integer offsets, counted from 1: 1 is the root itself and 12 is eleven semitones
     * above it. buildNotes reads this field, so it must be filled before that call.
     */
    ArrayList intervals;
    /**
     * Result of buildNotes in ascending index order; each interval contributes exactly five notes,
     * so a seven-interval scale gives 35.
     */
    ArrayList<Note> notes;
    

    /**
     * Returns the interval list for an exact, case-sensitive name match; a name that matches
     * nothing returns an empty list, and a null name throws NullPointerException from equals
     * before anything is added. Every list in the table rises strictly and stays within 1 to 12,
     * which keeps the output of buildNotes in ascending order.
     */
    ArrayList buildIntervals(String scaleName) {
        ArrayList intervals=new ArrayList();

        // Offsets are one more than the semitone distance from the root: 1, 3 and 5 here mean 0, 2
        // and 4 semitones up.
        if (scaleName.equals("Major")) {
            intervals.add(1);
            intervals.add(3);
            intervals.add(5);
            intervals.add(6);
            intervals.add(8);
            intervals.add(10);
            intervals.add(12);
        } else if (scaleName.equals("Minor")) {
            intervals.add(1);
            intervals.add(3);
            intervals.add(4);
            intervals.add(6);
            intervals.add(8);
            intervals.add(9);
            intervals.add(11);
        } else if (scaleName.equals("Major Penthatonic")) {
            // Five offsets, the shortest lists in the table, so a scale like this yields 25 notes.
            intervals.add(1);
            intervals.add(3);
            intervals.add(5);
            intervals.add(8);
            intervals.add(10);
        } else if (scaleName.equals("Minor Penthatonic")) {
            intervals.add(1);
            intervals.add(4);
            intervals.add(6);
            intervals.add(8);
            intervals.add(11);
        } else if (scaleName.equals("Acoustic")) {
            intervals.add(1);
            intervals.add(3);
            intervals.add(5);
            intervals.add(7);
            intervals.add(8);
            intervals.add(10);
            intervals.add(11);
        }  else if (scaleName.equals("Blues")) {
            intervals.add(1);
            intervals.add(4);
            intervals.add(6);
            intervals.add(7);
            intervals.add(8);
            intervals.add(11);
        } else if (scaleName.equals("Chromatic")) {
            intervals.add(1);
            intervals.add(2);
            intervals.add(3);
            intervals.add(4);
            intervals.add(5);
            intervals.add(6);
            intervals.add(7);
            intervals.add(8);
            intervals.add(9);
            intervals.add(10);
            intervals.add(11);
            intervals.add(12);
        } else if (scaleName.equals("Melodic Minor")) {
            intervals.add(1);
            intervals.add(3);
            intervals.add(4);
            intervals.add(6);
            intervals.add(9);
            intervals.add(10);
            intervals.add(12);
        } else if (scaleName.equals("Melodic Minor Asc")) {
            intervals.add(1);
            intervals.add(3);
            intervals.add(4);
            intervals.add(6);
            intervals.add(8);
            intervals.add(10);
            intervals.add(12);
        } else if (scaleName.equals("Harmonics")) {
            intervals.add(1);
            intervals.add(4);
            intervals.add(5);
            intervals.add(6);
            intervals.add(8);
            intervals.add(10);
        } else if (scaleName.equals("Bebop Major")) {
            // Eight offsets, the longest besides Chromatic, giving 40 notes.
            intervals.add(1);
            intervals.add(3);
            intervals.add(5);
            intervals.add(6);
            intervals.add(8);
            intervals.add(9);
            intervals.add(10);
            intervals.add(12);
        } else if (scaleName.equals("Bebop Dominant")) {
            intervals.add(1);
            intervals.add(3);
            intervals.add(5);
            intervals.add(8);
            intervals.add(9);
            intervals.add(10);
            intervals.add(11);
            intervals.add(12);
        } else if (scaleName.equals("Gypsy")) {
            intervals.add(1);
            intervals.add(3);
            intervals.add(4);
            intervals.add(7);
            intervals.add(8);
            intervals.add(9);
            intervals.add(11);
        } else if (scaleName.equals("Dorian")) {
            intervals.add(1);
            intervals.add(3);
            intervals.add(4);
            intervals.add(6);
            intervals.add(8);
            intervals.add(10);
            intervals.add(11);
        } else {
          if (scaleName.equals("Phrygian")) {
            intervals.add(1);
            intervals.add(2);
            intervals.add(4);
            intervals.add(6);
            intervals.add(8);
            intervals.add(9);
            intervals.add(11);
          } else {
            if (scaleName.equals("Lydian")) {
              intervals.add(1);
              intervals.add(3);
              intervals.add(5);
              intervals.add(7);
              intervals.add(8);
              intervals.add(10);
              intervals.add(12);
            } else {
              if (scaleName.equals("Mixolydian")) {
                intervals.add(1);
                intervals.add(3);
                intervals.add(5);
                intervals.add(6);
                intervals.add(8);
                intervals.add(10);
                intervals.add(11);
              } else {
                if (scaleName.equals("Locrian")) {
                  intervals.add(1);
                  intervals.add(2);
                  intervals.add(4);
                  intervals.add(6);
                  intervals.add(7);
                  intervals.add(9);
                  intervals.add(11);
                } else {
                  if (scaleName.equals("Persian")) {
                    intervals.add(1);
                    intervals.add(2);
                    intervals.add(5);
                    intervals.add(6);
                    intervals.add(7);
                    intervals.add(9);
                    intervals.add(12);
                  } else {

                    if (scaleName.equals("Neapolitan Minor")) {
                      intervals.add(1);
                      intervals.add(2);
                      intervals.add(4);
                      intervals.add(6);
                      intervals.add(8);
                      intervals.add(9);
                      intervals.add(12);
                    } else {
                     if (scaleName.equals("Neapolitan Major")) {
                       intervals.add(1);
                       intervals.add(2);
                       intervals.add(4);
                       intervals.add(6);
                       intervals.add(8);
                       intervals.add(10);
                       intervals.add(12);
                     } else {
                      if (scaleName.equals("Istrian")) {
                        intervals.add(1);
                        intervals.add(2);
                        intervals.add(4);
                        intervals.add(5);
                        intervals.add(7);
                        intervals.add(8);
                      } else {
                       if (scaleName.equals("Iwato")) {
                           intervals.add(1);
                           intervals.add(2);
                           intervals.add(6);
                           intervals.add(7);
                           intervals.add(11);
                       } else {
                         if (scaleName.equals("Insen")) {
                             intervals.add(1);
                             intervals.add(2);
                             intervals.add(6);
                             intervals.add(8);
                             intervals.add(11);
                         } else {
                            if (scaleName.equals("In")) {
                                intervals.add(1);
                                intervals.add(2);
                                intervals.add(6);
                                intervals.add(8);
                                intervals.add(10);
                            } else {
                                if (scaleName.equals("Hirajoshi")) {
                                    intervals.add(1);
                                    intervals.add(3);
                                    intervals.add(4);
                                    intervals.add(8);
                                    intervals.add(9);
                                } else {
                                  if (scaleName.equals("Yo")) {
                                    intervals.add(1);
                                    intervals.add(4);
                                    intervals.add(6);
                                    intervals.add(8);
                                    intervals.add(12);
                                  } else {
                                    if (scaleName.equals("Hungarian minor")) {
                                      intervals.add(1);
                                      intervals.add(3);
                                      intervals.add(4);
                                      intervals.add(7);
                                      intervals.add(8);
                                      intervals.add(9);
                                      intervals.add(12);
                                    } else {
                                       if (scaleName.equals("Flamenco")) {
                                          intervals.add(1);
                                          intervals.add(2);
                                          intervals.add(5);
                                          intervals.add(6);
                                          intervals.add(8);
                                          intervals.add(9);
                                          intervals.add(12);
                                       } else {
                                           if (scaleName.equals("Algerian")) {
                                               intervals.add(1);
                                               intervals.add(3);
                                               intervals.add(4);
                                               intervals.add(7);
                                               intervals.add(8);
                                               intervals.add(9);
                                               intervals.add(12);
                                           } else {
                                               if (scaleName.equals("Enigmatic")) {
                                                   intervals.add(1);
                                                   intervals.add(2);
                                                   intervals.add(5);
                                                   intervals.add(7);
                                                   intervals.add(9);
                                                   intervals.add(11);
                                                   intervals.add(12);
                                               } else {
                                                   if (scaleName.equals("Half diminished")) {
                                                       intervals.add(1);
                                                       intervals.add(3);
                                                       intervals.add(4);
                                                       intervals.add(6);
                                                       intervals.add(7);
                                                       intervals.add(9);
                                                       intervals.add(11);
                                                   } else {
                                                       if (scaleName.equals("Tritone")) {
                                                           intervals.add(1);
                                                           intervals.add(2);
                                                           intervals.add(5);
                                                           intervals.add(7);
                                                           intervals.add(8);
                                                           intervals.add(11);
                                                       } else {
                                                           if (scaleName.equals("Prometheus")) {
                                                               intervals.add(1);
                                                               intervals.add(3);
                                                               intervals.add(5);
                                                               intervals.add(7);
                                                               intervals.add(10);
                                                               intervals.add(11);
                                                           } else {
                                                               if (scaleName.equals("Ukrainian Dorian")) {
                                                                   intervals.add(1);
                                                                   intervals.add(3);
                                                                   intervals.add(4);
                                                                   intervals.add(7);
                                                                   intervals.add(8);
                                                                   intervals.add(10);
                                                                   intervals.add(11);
                                                               } else {
                                                                   if (scaleName.equals("MajorJ")) {
                                                                       intervals.add(1);
                                                                       intervals.add(3);
                                                                       intervals.add(4);
                                                                       intervals.add(5);
                                                                       intervals.add(6);
                                                                       intervals.add(8);
                                                                       intervals.add(10);
                                                                       intervals.add(11);
                                                                   } else {
                                                                       // Last name tested; if it also fails, no branch adds
                                                                       // anything and the list is returned empty.
                                                                       if (scaleName.equals("MinorJ")) {
                                                                           intervals.add(1);
                                                                           intervals.add(2);
                                                                           intervals.add(4);
                                                                           intervals.add(6);
                                                                           intervals.add(7);
                                                                           intervals.add(8);
                                                                           intervals.add(9);
                                                                           intervals.add(11);
                                                                       }
                                                                   }
                                                               }
                                                           }
                                                       }
                                                   }
                                               }
                                           }

                                       }

                                    }

                                  }

                                }

                            }

                         }


                       }


                      }
                     }


                 }
                }

               }

              }

            }

          }

        }

        // A new list is built on each call; the constructor stores it in the intervals field.
        return intervals;
   }




    /**
     * Builds the note list from this.intervals and the given root. For each octave k from 0 to 8
     * and each offset, the index is root + offset − 1 + 12k, kept only when it is between 24 and
     * 83 inclusive. Example: A Minor has root 9 and offsets 0, 2, 3, 5, 7, 8 and 10; at k = 1
     * these give 21 to 31 and only 24, 26, 28, 29 and 31 pass, and the last ones kept are 81 and
     * 83 at k = 6, for 35 notes in all.
     */
    ArrayList buildNotes(String rootNote, String scaleName) {

        ArrayList notes=new ArrayList();

        // Twenty-four sharp-only names covering two octaves; since the search below stops at the
        // first match, the root index is always 0 to 11 and the second octave is never picked.
        String notenames = "C C# D D# E F F# G G# A A# B C C# D D# E F F# G G# A A# B";

        try {

            // root keeps its starting value of 0 whenever no name matches.
            int root = 0;
            int x = 0;
            String[] arr = notenames.split(" ");
            // Overwrites the field with the argument before any lookup, so it is set even if a
            // later step throws.
            this.rootNote = rootNote;

            // A name absent from the list, such as a flat spelling or null, matches nothing and
            // leaves root at 0, the index of C.
            for (int k=0;k<arr.length;k++) {
                if (arr[k].equals(rootNote)) {
                    root = k;
                    break;
                }
            }

            // Nine octaves cover every case: starting values root + offset − 1 run from 0 to 22,
            // and each lands in 24 to 83 for exactly five consecutive k values, all within 0 to 8.
            for (int k = 0; k <= 8; k++) {
                for (int i=0;i<this.intervals.size();i++) {
                    // Raw list elements come back as Object and are cast to Integer; the decrement
                    // that follows turns the 1-based offset into a semitone distance.
                    x = root + ((Integer) this.intervals.get(i));
                    --x;
                    x = x+(12*k);

                    // The window 24 to 83 holds 60 consecutive indexes, five full octaves, so each
                    // offset appears exactly five times whatever the root.
                    if ((x >= 24) && (x <= 83)) {
                        // Each kept index becomes its own Note. The order is ascending because
                        // offsets rise within an octave and each octave starts above the previous
                        // one's highest offset.
                        Note n = new Note(x);
                        notes.add(n);
                    }
                }
            }
        } catch (Exception e) {

        }
             // Any exception inside the try is discarded, and the notes added before it are
             // returned, possibly none.
             return notes;
    }

    /**
     * Both lookups run eagerly here; a null scale name makes this constructor throw, while a null
     * or unknown root silently becomes C.
     */
    public ScaleNotes(String rootNote, String scaleName) {
        this.scaleName = scaleName;
        this.rootNote = rootNote;
        this.intervals=buildIntervals(scaleName);
        this.notes=buildNotes(this.rootNote,  scaleName);
    }
}
