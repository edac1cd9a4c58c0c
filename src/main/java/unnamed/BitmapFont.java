package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * BitmapFont
 * Renders text using glyph images loaded from a font resource file.
 */
public final class BitmapFont {

    /** Header value marking a file with a glyph offset table */
    private static final int HEADER = 1111904050;

    /** Horizontal Alignment Constant: Center */
    public static int ALIGN_HCENTER = 1;
    /** Horizontal Alignment Constant: Right */
    public static int ALIGN_RIGHT = 2;
    /** Vertical Alignment Constant: Bottom */
    public static int ALIGN_BOTTOM = 3;
    /** Special Alignment Constant: Top Right */
    public static int ALIGN_TOP_RIGHT = 4;
    /** Vertical Alignment Constant: Center */
    public static int ALIGN_VCENTER = 5;
    /** Vertical Alignment Constant: Top */
    public static int ALIGN_TOP = 6;

    /** Draw alignments under the names their callers use */
    public static int defaultColor = 0;
    public static int accentColor = ALIGN_RIGHT;
    public static int shadowColor = ALIGN_TOP_RIGHT;
    public static int borderColor = ALIGN_HCENTER;
    public static int ANCHOR_RIGHT = ALIGN_RIGHT;
    public static int ANCHOR_CENTER = ALIGN_VCENTER;
    public static int ANCHOR_LEFT = ALIGN_BOTTOM;

	/** Default Numerical Characters */
    private static String DIGITS = "0123456789";
    
    /** Glyph data stream handler */
    private DataInputStream stream;

    /** The file name & path to the font resource file */
    private String path;

    /** Current read position in the glyph data stream */
    private int dataOffset;

    /** The set of font characters */
    char[] chars;

    /** Height of the tallest glyph in pixels */
    public int lineHeight;

    /** The glyph images */
    private Image[] glyphs;

    /** The set of Glyph Offsets */
    private int[] offsets;

    /** Glyph indices of the digits 0-9 */
    private byte [] digitWidths;

    /**
     * BitmapFont Constructor
     * Sets the font path and loads the font.
     * <br><br>
     * @param resPath The path of the font file
     */
    public BitmapFont(String resPath){
        path = resPath;
        load();
    }

    /**
    * Reads the character set and glyph images from the font file.
    * <br><br>
    * @return The operation success
    */
    private boolean load(){
        // Both layouts read a byte glyph count, the chars, then a short-length PNG block per
        // glyph; only the offset-table layout also stores offsets for readText.
        try{
            lineHeight = 0;
            DataInputStream dataInput = null;
            int headerValue;
            dataInput = GameUtils.openResource(path);
            // Check for file header signature
            if((headerValue = (dataInput.readInt())) != HEADER){
                // No offset table: the first int is the length of data to skip
                dataInput.skipBytes(headerValue);
                glyphs = new Image[dataInput.readByte() & 0xff];
                chars = new char[glyphs.length];
                for(int i=0; i<chars.length; i++){
                	chars[i] = dataInput.readChar();
                }
                for(int i=0; i<glyphs.length; i++){
                    byte[] tmp = new byte[dataInput.readShort()];
                    dataInput.readFully(tmp);
                    glyphs[i] = Image.createImage(tmp, 0, tmp.length);
                    if(glyphs[i].getHeight() > lineHeight) lineHeight = glyphs[i].getHeight();
                }
              
            }
            else{
                // Load the glyph offset table
                offsets = new int[dataInput.readInt()];
                for(int i=0; i<offsets.length; i++){
                    offsets[i] = dataInput.readInt();
                }
                dataInput.skipBytes(dataInput.readInt());
                glyphs = new Image[dataInput.readByte() & 0xff];
                chars = new char[glyphs.length];
                for(int i=0; i<chars.length; i++){
                	chars[i] = dataInput.readChar();
                }
                for(int i=0; i<glyphs.length; i++){
                    byte[] tmp = new byte[dataInput.readShort()];
                    dataInput.readFully(tmp);
                    glyphs[i] = Image.createImage(tmp, 0, tmp.length);
                    if(glyphs[i].getHeight() > lineHeight) lineHeight = glyphs[i].getHeight();
                }
            }
            // Close the data stream
            dataInput.close();
        }
        // In case of errors in the read or parsing
        catch(Exception e){
            e.printStackTrace();
            return false;
        }
        // Init digits
        digitWidths = new byte[10];
        for(int i=0; i<digitWidths.length; i++){
        	digitWidths[i] = indexOf(DIGITS.charAt(i));
        }
        return true;
    }

    public final byte indexOf(char curChar){
    	for(int i=0;i<chars.length;i++){
    		if(chars[i] == curChar) return (byte)i;
    	}
    	// Unknown characters fall back to glyph 0 instead of failing.
    	return 0;
    }

	/**
	* Reads a text's byte array (its glyph indices) from the stream.
	* <br><br>
	* @param index The id of the text to be read
	* @return The glyph indices of the text
	*/
	protected final byte[] readText(int index){
		// Check for offset data
		if(offsets != null) index = offsets[index];
		// Reopen the stream when it is closed or already past the wanted position
		if(stream == null || this.dataOffset > index){
			if(stream != null){
				try{
					stream.close();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			stream = GameUtils.openResource(path);
			dataOffset = 0;
		}
		byte[] buf = null;
		try{
			stream.skipBytes(index - this.dataOffset);
                        dataOffset = index;
			buf = new byte[stream.readShort()];
			stream.readFully(buf);
                        dataOffset += 2+ buf.length;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return buf;
	}

    /**
    * Closes the glyph data stream
    */
    public final void close(){
        try{
            if(stream != null){
                stream.close();
                stream = null;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
   
   	/**
	* Determines the width in pixels of the widest line of a text
	*<br><br>
	* @param text The text to be measured
	* @return The value of the width in pixels
	*/
	public final int measureWidth(GameText text){
		int width = 0;
		int max = 0;
		// A data value of -1 is a line break; the result is the width of the widest line.
		for(int i=0; i<text.data.length; i++){
			if(text.data[i] != -1) width += this.glyphs[text.data[i]].getWidth();
			else{
				if(width > max) max = width;
				width = 0;
			}
			if(width > max) max = width;
		}
		return max;
	}
	
	public final int glyphWidth(byte index){
		return glyphs[index].getWidth();
	}
	
	public final void draw(Graphics g, int x, int y, int justification, GameText text){
		int xoffset = 0;
		// y is taken as the vertical centre of the first line unless the alignment moves it.
		int yoffset = y - lineHeight/2;
		byte index;
		int lineHeight = this.lineHeight;
		int stringLen = text.pixelWidth;
		if(justification == ALIGN_HCENTER){
			x -= stringLen / 2;
		}
		else if(justification == ALIGN_RIGHT){
			x -= stringLen;
		}
		else if(justification == ALIGN_BOTTOM){
			yoffset += lineHeight / 2;
		}
		else if(justification == ALIGN_TOP_RIGHT){
			yoffset -= lineHeight / 2;
			x -= stringLen;
		}
		else if(justification == ALIGN_TOP){
			yoffset -= lineHeight / 2;
		}
		else if(justification == ALIGN_VCENTER){
			x -= stringLen / 2;
			// Centres the whole block: with 3 lines, the start moves up by one full line height.
			yoffset -= ((text.lineCount * lineHeight) - lineHeight) / 2;
		}
		for(int i=0; i<text.data.length; i++){
			index = text.data[i];
			if(index == -1){
				xoffset = 0;
				yoffset += lineHeight;
			}
			else{
				g.drawImage(glyphs[index], x + xoffset, yoffset, 0);
				xoffset += glyphs[index].getWidth();
			}
		}
	}
}
