/*
 * String helpers for the chat code: backslash escaping and its inverse, stack traces as text or
 * lines, reading a whole stream, and turning the chat's inline markup into output text.
 * decodeMarkup is a single-pass state machine whose flags track escapes, tag mode and doubled
 * marker characters.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class TextUtils {

	public static String escape(String input){
		if(input==null)return null;
		// When none of the six special characters occur, the same instance is returned without
		// copying.
		if(   input.indexOf('"')<0
		   && input.indexOf('<')<0
		   && input.indexOf('>')<0
		   && input.indexOf('\\')<0
		   && input.indexOf('_')<0
		   && input.indexOf('|')<0 ) return input;
		int len=input.length();
		StringBuffer sb=new StringBuffer(len+3);
		for (int i=0;i<len;++i){
			final char c=input.charAt (i);
			switch(c){
			case '"':
			case '<':
			case '>':
			case '\\':
			case '_':
			// Falls through only for the listed characters, so "a_b" becomes "a\_b".
			case '|': sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * s must be non-null. Each backslash is dropped and the next character kept literally, so
	 * "\\\\" yields one backslash and a trailing lone backslash vanishes.
	 */
	public static String unescape(String s){
		if(s.indexOf('\\')>=0){
			int len=s.length();
			StringBuffer sb=new StringBuffer(len);
			for(int i=0;i<len;++i){
				char c=s.charAt(i);
				if(c=='\\'){
					if(++i<len)sb.append(s.charAt(i));
				}
				else sb.append(c);
			}
			return sb.toString();
		}
		else return s;
	}
	
	public static String[] stackTraceLines(Throwable t){
		String[] lines=BrowserPanel.splitOnChar(stackTraceText(t),'\n',false);
		// The first two entries are trimmed, so the split must yield at least two.
		lines[0]=lines[0].trim();
		lines[1]=lines[1].trim();
		return lines;
	}

	public static String stackTraceText(Throwable t){
		if(t==null)return null;
		StringWriter writer=new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.getBuffer().toString();
	}

	/**
	 * Reads in 256-byte chunks until end of stream and closes it; on an IOException the error is
	 * logged, the stream closed and null returned.
	 */
	public static byte[] readAllBytes(InputStream inputStream) {
		try{
			final ByteArrayOutputStream bytes=new ByteArrayOutputStream(128);
			final byte[] buffer=new byte[256];
			int count=0;
			while((count=inputStream.read(buffer))>=0) bytes.write(buffer,0,count);
			inputStream.close();
			return bytes.toByteArray();
		}
		catch(IOException error){
			ChatApplet.logStackTrace(error);
			try{inputStream.close();}catch(IOException closeError){}
			return null;
		}
	}

	public static String decodeMarkup(String input,boolean strictML){
		if(input==null)return null;
		String out="";
		String htmlBuf="";
		boolean escaped=false;
		
		boolean inHtmlTag=false;
		boolean tagEvaluation=false;
		boolean inMarkupTag=false;
		boolean inCursiveTag=false;

		for(int i=0;i<input.length();i++){
			char c=input.charAt(i);
			if(escaped){
				// An escaped character is kept with a table string before it, going to the tag
				// buffer while in tag mode.
				if(inHtmlTag)htmlBuf+=StringTable.get(6402)+c;
				else out+=StringTable.get(6402)+c;
				escaped=false;
			}
			else if(c=='\\')escaped=!escaped;
			else if(c=='#')out+=StringTable.get(3361);
			else if(c=='§')inHtmlTag=false;
			else if(c=='°'){
				inHtmlTag=!inHtmlTag;
				tagEvaluation=false;
				htmlBuf="";
			}
			else if(!inHtmlTag&&c=='_'){
				if(inCursiveTag)out+=StringTable.get(6404);
				inCursiveTag=!inCursiveTag;
			}
			else{
				inCursiveTag=false;
				if(!inHtmlTag&&c=='"'){
					if(inMarkupTag)out+=StringTable.get(6407);
					inMarkupTag=!inMarkupTag;
				}
				else{
					inMarkupTag=false;
					if(!inHtmlTag){
						tagEvaluation=false;
						out+=c;
					}
					else if(strictML){
						if(c=='>'){
							tagEvaluation=true;
							htmlBuf+=c;
						}
						else if(c=='<'){
							tagEvaluation=false;
							htmlBuf+=c;
							// For ">abcdef<" (length 8) the checked tail is the four characters
							// before '<', "cdef"; a match emits the buffer wrapped in a table
							// string.
							if(htmlBuf.length()>6&&!htmlBuf.contains(StringTable.get(6410))){
								String terminalTag=htmlBuf.substring(htmlBuf.length()-5,htmlBuf.length()-1);
								if(terminalTag.equalsIgnoreCase(StringTable.get(5530))||terminalTag.equalsIgnoreCase(StringTable.get(6412))||terminalTag.equalsIgnoreCase(StringTable.get(6417)))out+=StringTable.get(6422)+htmlBuf+StringTable.get(6422);
							}
							htmlBuf="";
						}
						else if(tagEvaluation)htmlBuf+=c;
					}
				}
			}
		}
		return out;
	}
}
