package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import multime.MultiME;

public final class TextLayout {
   public Vector lines = new Vector();
   public int width;

   static {
      MultiME.classLoaded("g");
   }

   public final TextLine getLine(int index) {
      return (TextLine)this.lines.elementAt(index);
   }

   public final int getLineOffset(int index) {
      if (this.lines.size() > index && index >= 0) {
         TextLine line = this.getLine(index);
         return line.offset;
      } else {
         return -1;
      }
   }

   private void appendSegment(Font font, String text, byte style, byte fontIndex, int offset, boolean endLine, char terminator) {
      TextItem item = new TextItem(text, style, fontIndex);
      if (this.lines.isEmpty()) {
         this.lines.addElement(new TextLine());
      }

      TextLine line = (TextLine)this.lines.lastElement();
      line.add(item, font);
      line.offset = offset;
      if (endLine) {
         line.terminator = terminator;
         line = new TextLine();
         line.offset = offset;
         this.lines.addElement(line);
      }

   }

   private void layoutText(Font[] fonts, String text, byte style, byte fontIndex, int offset, boolean emoticons) {
      String filtered = TextFilter.apply(text);
      Font font = fonts[fontIndex];
      int remaining = this.width;
      if (!this.lines.isEmpty()) {
         remaining -= ((TextLine)this.lines.lastElement()).getWidth();
      }

      // at most this many emoticons are replaced in one text
      int emoticonsLeft = 100;
      int segmentStart = 0;
      int breakPos = 0;
      int widthSinceBreak = 0;
      int length = filtered.length();
      Emoticons table = Emoticons.instance;

      for (int pos = 0; pos < length; ++pos) {
         char ch = filtered.charAt(pos);
         if ('\n' == ch) {
            this.appendSegment(font, filtered.substring(segmentStart, pos), style, fontIndex, offset, true, '\n');
            segmentStart = pos + 1;
            remaining = this.width;
            breakPos = segmentStart;
            widthSinceBreak = 0;
         } else {
            int match = emoticons ? table.match(filtered, pos) : -1;
            if (-1 != match) {
               if (segmentStart < pos) {
                  this.appendSegment(font, filtered.substring(segmentStart, pos), style, fontIndex, offset, remaining <= 0, '\u0000');
                  if (remaining <= 0) {
                     remaining = this.width;
                  }
               }

               TextItem icon = table.get(match);
               if ((remaining -= icon.width) <= 0) {
                  this.newLine(offset);
                  remaining = this.width - icon.width;
               }

               if (this.lines.isEmpty()) {
                  this.lines.addElement(new TextLine());
               }

               TextLine line = (TextLine)this.lines.lastElement();
               line.offset = offset;
               line.add(icon, null);
               pos += icon.text.length() - 1;
               breakPos = segmentStart = pos + 1;
               widthSinceBreak = 0;
               if (--emoticonsLeft == 0) {
                  emoticons = false;
               }
            } else {
               int charWidth = font.charWidth(ch);
               widthSinceBreak += charWidth;
               remaining -= charWidth;
               if (' ' == ch) {
                  breakPos = pos + 1;
                  widthSinceBreak = 0;
               } else if (remaining <= 0) {
                  if (segmentStart < breakPos) {
                     this.appendSegment(font, filtered.substring(segmentStart, breakPos), style, fontIndex, offset, true, '\u0000');
                     segmentStart = breakPos;
                     remaining = this.width - widthSinceBreak;
                  } else if (widthSinceBreak < this.width) {
                     this.newLine(offset);
                     remaining = this.width - widthSinceBreak;
                  } else {
                     // a single word wider than the line is cut here
                     this.appendSegment(font, filtered.substring(segmentStart, pos), style, fontIndex, offset, true, '\u0000');
                     segmentStart = pos;
                     remaining = this.width - charWidth;
                     breakPos = pos;
                     widthSinceBreak = charWidth;
                  }
               }
            }
         }
      }

      String rest = filtered.substring(segmentStart);
      if (0 < rest.length()) {
         this.appendSegment(font, rest, style, fontIndex, offset, false, '\u0000');
      }
   }

   public final int getHeight() {
      int height = 0;
      int size = this.lines.size();

      for(int index = 0; index < size; ++index) {
         height += this.getLine(index).height;
      }

      return height;
   }

   public final void addText(Font[] fonts, String text, byte style, byte fontIndex, int offset) {
      this.layoutText(fonts, text, style, fontIndex, offset, false);
   }

   public final void addWrappedText(Font[] fonts, String text, byte style, int offset) {
      if (Emoticons.isEnabled()) {
         this.layoutText(fonts, text, style, (byte)0, offset, true);
      } else {
         this.layoutText(fonts, text, style, (byte)0, offset, false);
      }

   }

   public final void draw(Font[] fonts, Surface surface, int x, int y, int w, int h, int scroll) {
      int clipX = surface.getClipX();
      int clipY = surface.getClipY();
      int clipHeight = surface.getClipHeight();
      int clipWidth = surface.getClipWidth();
      surface.clipRect(x, y, w, h);
      int size = this.lines.size();
      int index = 0;

      // skip the lines scrolled out above the top
      for(; scroll > 0 && index < size; ++index) {
         scroll -= this.getLine(index).height;
      }

      int lineY = y;
      if (scroll != 0) {
         --index;
         lineY = y - (scroll + this.getLine(index).height);
      }

      while(h > 0 && index < size) {
         TextLine line = this.getLine(index);
         int lineHeight = line.height;
         line.draw(fonts, x, lineY, surface);
         lineY += lineHeight;
         h -= lineHeight;
         ++index;
      }

      surface.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public final TextItem addItem(Graphic graphic, int itemWidth, int itemHeight, int offset) {
      if (this.lines.isEmpty()) {
         this.lines.addElement(new TextLine());
      }

      TextLine line = (TextLine)this.lines.lastElement();
      line.offset = offset;
      if (line.getWidth() + itemWidth > this.width) {
         this.startLine(offset);
         line = (TextLine)this.lines.lastElement();
      }

      TextItem item = new TextItem(graphic, null, itemWidth, itemHeight);
      line.add(item, null);
      return item;
   }

   public final void startLine(int offset) {
      if (this.lines.size() != 0) {
         ((TextLine)this.lines.lastElement()).terminator = '\n';
      }

      TextLine line = new TextLine();
      line.offset = offset;
      this.lines.addElement(line);
   }

   private void newLine(int offset) {
      TextLine line = new TextLine();
      line.offset = offset;
      this.lines.addElement(line);
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("g");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
