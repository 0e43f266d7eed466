/*
 * Groups stateless helpers for strings, streams and files. It covers query and URL handling, UTF-8
 * stream decoding and whitespace folding, copying files into app storage, date formatting, format
 * checks, full-width conversion, splitting chunked text into lines and the Cartesian product of
 * value lists. Several methods catch exceptions and return a fallback such as null, "" or the
 * input, so callers must test the result instead of catching. The file-copy methods throw
 * IOException instead.
 */
package com.valsadex.user.utils;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static final char RCHAR = '\r';
    public static final char NCHAR = '\n';
    public static final char SPACECHAR = ' ';
    public static final char TCHAR = '\t';



    /**
     * Splits on "name=" at the start or after '?' or '&' and takes the text after the last
     * occurrence up to the next '&'. If the name is absent, the empty string is returned, e.g.
     * "a=1&b=2" with name "c"; a key that only ends with the name, such as "uid", does not match.
     */
    public static String getQueryValue(String url, String name) {
        // The name becomes regex text without escaping, so characters such as '.' keep their regex
        // meaning. For example, "x?a=1&b=2" with name "b" splits into "x?a=1" and "2", and the
        // value is "2".
        String[] parts = url.split("(^|[?&])" + name + "=");
        String[] values = null;
        String empty = "";
        if (parts.length > 1) {
            values = parts[parts.length - 1].split("&");
            // An empty value gives "". For "a=&b=2" with name "a", the last part "&b=2" splits
            // into "" and "b=2", so "" is returned.
            if (values.length > 0)
                return values[0];
            else
                return empty;
        }
        return empty;
    }

    /**
     * 清理输入流里的空白字符
     * @param input
     * @return
     */
    public static String clearWhiteSpace(InputStream input){
        // A failed decoding gives null, returned here as an empty string.
        String text = decodeUTF8String(input);
        if(text==null)return "";
        // Each CR, LF and tab becomes one space before trimming, so inner runs keep their length.
        // For example, "a\r\nb" gives "a  b".
        if(text.length()>0) {
            text=text.replace(RCHAR, SPACECHAR);
            text=text.replace(NCHAR, SPACECHAR);
            text=text.replace(TCHAR, SPACECHAR);
            text=text.trim();
        }
        return text;
    }

    public static String decodeUTF8String(InputStream input){
        try{
            String text="";
            // A null stream yields "" rather than null, unlike a read or decode failure.
            if(input==null)return text;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int len=0;
            // The loop ends when read returns -1 at end of stream. The stream is not closed here.
            while((len=input.read(data,0,data.length))>0){
                output.write(data,0,len);
            }
            text=new String(output.toByteArray(),"utf-8");
            return text;
        }catch(Exception ex){

        }
        // Reached only when reading or decoding throws. The exception is discarded.
        return null;
    }

    public static String toUtf_8String(String s){
        try{
            // A round trip through the same charset gives back equal text, except that unpaired
            // surrogates become '?'. A null s throws inside the try and comes back as null.
            return new String(s.getBytes("utf-8"),"utf-8");
        }catch(Exception e){
            return s;
        }
    }

    public static byte[] getUtf_8bytes(String url){
        try{
            return url.getBytes("utf-8");
        }catch(Exception e){
            // A null url also ends here and gives null.
            return null;
        }
    }

    public static String urlEncode(String url){
        try{
            String encoded = URLEncoder.encode(url,"UTF-8");
            // URLEncoder writes spaces as '+', so these become %20, turning "a b" into "a%20b". A
            // literal '+' was already encoded as %2B, so it is untouched.
            if(encoded.indexOf("+")>-1) encoded = encoded.replace("+","%20");
            return encoded;
        }catch(Exception e){
            return "";
        }
    }

    public static String urlDecode(String url){
        try{
            // Turning %20 back into '+' lets URLDecoder read both forms as a space. An encoded %2B
            // still decodes to a real plus.
            if(url.indexOf("%20")>-1) url = url.replace("%20","+");
            return URLDecoder.decode(url,"UTF-8");
        }catch(Exception e){
            // Malformed escapes, such as a trailing lone '%', make decode throw and give "".
            return "";
        }
    }

    public static String getSDPath()
    {
        File sdDir = null;
        // Only the MEDIA_MOUNTED state counts, so read-only or absent storage gives null.
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED); //判断sd卡是否存在
        if(sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory();//获取跟目录
            return sdDir.toString();
        }
        return null;
    }

    /**
     * 检测指定路径是否存在，如果不存在，则创建路径
     *
     * @return 路径存在或创建成功时返回true
     */
    public static boolean isFolderExists(String strFolder) {
        File file = new File(strFolder);

        // Any existing path gives true, even a regular file. mkdirs also creates missing parents,
        // and false means creation failed.
        if (!file.exists()) {
            if (file.mkdirs()) {
                return true;
            } else
                return false;
        }
        return true;
    }

    public static void copyToMemory(Context context, String path, String
            fileName) throws IOException {
        /*
          copy要读取的文件到内存，以供下次使用，未指定目录的话，文件默认存放在/data/ data/<package name>/files目录下
         */
        File file = new File(path);
        // A missing source or a directory returns silently with nothing copied.
        if (!file.exists() || file.isDirectory()) //文件不存在时
        {
            return;
        }
        BufferedInputStream inStream = new BufferedInputStream(new
                FileInputStream(file));
        // MODE_PRIVATE replaces any existing file of that name in the app's files directory.
        FileOutputStream outStream = context.openFileOutput(fileName,
                Context.MODE_PRIVATE);
        BufferedOutputStream outputStream = new BufferedOutputStream
                (outStream);
  /*
  文件读写过程
   */
        byte[] buffer = new byte[1024 * 4]; //设定读取的字节数
        int length;
        while ((length = inStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
            outputStream.flush();
        }
        inStream.close();
        outputStream.close();

    }

    public static File getFileStreamPath(Context context, String fileName)
            throws IOException {
        // Returns the path that copyToMemory writes for this name. The file need not exist yet.
        return context.getFileStreamPath(fileName);
    }

    public static void copyAssetsFile(Context context, String assetsFileName,
                                      String outputFileName) throws IOException {
        File outputFile = new File(outputFileName);
        // An existing output file is never replaced, so a changed asset is not copied again once
        // the file exists.
        if (outputFile.exists()) {
            return;
        }
        InputStream assetStream = context.getAssets()
                .open(assetsFileName);
        BufferedInputStream input = new BufferedInputStream(assetStream);
        //创建输出文件
        outputFile.createNewFile();
        FileOutputStream fileStream = new FileOutputStream(outputFile);
        BufferedOutputStream output = new BufferedOutputStream(fileStream);

        byte[] buffer = new byte[1024 * 4];
        int length;
        while ((length = input.read(buffer)) != -1) {
            output.write(buffer, 0, length);
        }
        //Close the streams
        output.flush();
        input.close();
        output.close();
        fileStream.close();
        assetStream.close();
    }

    /*
    手机时间格式化
     */
    public static String timeString(long time){
        // kk is the hour of day from 1 to 24, so midnight prints as 24.
        return DateFormat.format("yyyy/MM/dd kk:mm:ss", time).toString();
    }

    public static String timeNoHourString(long time){
        return DateFormat.format("yyyy-MM-dd", time).toString();
    }


    public static boolean isEmpty(String myStr){
        // The literal text "null" counts as empty but whitespace does not. isNull is the reverse:
        // blank text counts and "null" does not.
        return myStr == null || myStr.length() == 0 || myStr.equals("null");
    }
    public static boolean isNull(String myStr){
        return myStr == null ||myStr.trim().length() == 0 ;
    }


    public static String  ToDBC(String input)
    {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++)
        {
            if (c[i] == 12288)  //全角空格
            {
                c[i] = SPACECHAR;
                continue;
            }

            // Full-width forms U+FF01 to U+FF5E shift down by 65248 to ASCII 0x21 to 0x7E. For
            // example, full-width 'A' (65313) becomes 65, which is 'A'.
            if (c[i] > 65280 && c[i] < 65375)  //全角字符unicode
                c[i] = (char)(c[i] - 65248);
        }
        return new String(c);
    }

    public static String  ToSBC(String input)
    {
        return input;
    }

    /*
    判断手机号码
     */
    public static boolean isMobileNo(String phone) {
        // Accepts an optional leading 0, then a prefix from 13 to 19, then 9 digits. That makes 11
        // digits, or 12 with the 0, so "13812345678" matches.
        Pattern pt = Pattern.compile("^0?(13|15|18|14|17|19|16)[0-9]{9}$");
        Matcher mt = pt.matcher(phone);
        return mt.matches();
    }


    public static boolean isValidPassword(String password) {
        // Requires 6 to 20 characters, each a letter, digit, '=', '_', '-' or '+'. Spaces and any
        // other character fail.
        Pattern pt = Pattern.compile("^[a-zA-Z0-9=_\\-\\+]{6,20}$");
        Matcher mt = pt.matcher(password);
        return mt.matches();
    }

    public static boolean isVIN(String vin) {
        // Requires exactly 17 uppercase letters or digits. Lowercase fails, and no letter is
        // excluded.
        Pattern pt = Pattern.compile("^[A-Z\\d]{17}$");
        Matcher mt = pt.matcher(vin);
        return mt.matches();
    }

    public static boolean isEmail(String email) {
        if (null == email || "".equals(email))
            return false;
        Pattern p = Pattern.compile("^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$");// 复杂匹配
        Matcher m = p.matcher(email);
        return m.matches();
    }


    public static ArrayList<String> splitToLines(char[] input){
        int count = input.length;
        ArrayList<String> lines = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<count;i++){
            char c = input[i];
            sb.append(c);
            if(c==RCHAR){
                // Each line keeps its terminator, and CR LF stays together as one break. For
                // example, "a\r\nb\n" gives "a\r\n" and "b\n".
                if(i+1<count && input[i+1]==NCHAR){
                    sb.append(input[i+1]);
                    i++;
                }
                lines.add(sb.toString());
                sb.delete(0,sb.length());
            }else if(c==NCHAR) {
                lines.add(sb.toString());
                sb.delete(0,sb.length());
            }else if(i==(count-1)){
                lines.add(sb.toString());
            }

        }
        return lines;
    }

    /**
     * Returns the text up to and including the last CR or LF and stores the rest in last[0], which
     * must have at least one slot. With no line break, pos stays at 0, so the whole input goes
     * to last[0] and "" is returned, e.g. "abc" gives "" and last "abc".
     */
    public static String getMaxChunked(char[] input,String[] last){
        String text = new String(input);
        int len = input.length;
        int pos = 0;
        for(int i=len-1;i>=0;i--){
            char c = input[i];
            if((c==RCHAR)||(c==NCHAR)){
                // pos points just past the last break. For example, "ab\ncd" gives pos 3,
                // returning "ab\n" with "cd" left in last[0].
                pos=i+1;
                break;
            }
        }
        last[0]=text.substring(pos,len);
        return text.substring(0,pos);
    }

    public static List<String> descartes(String str){

        // Groups are split on "==" and values on ','. Every combination is joined with '_', and
        // the first group varies slowest, so "a,b==1,2" gives a_1, a_2, b_1 and b_2.
        String[] groups = str.split("==");

        List<List<String>> attrValues = new ArrayList<List<String>>();
        for (int i = 0; i < groups.length; i++) {
            List<String> attrs = Arrays.asList(groups[i].split(","));
            attrValues.add(attrs);
        }
        int total = 1;// 表示一共有多少种组合数
        for (int i = 0; i < attrValues.size(); i++) {
            total = total * attrValues.get(i).size();
        }

        String[] sku_table = new String[total];
        int sizeProduct = 1;
        for (int i = 0; i < attrValues.size(); i++) {
            List<String> values = attrValues.get(i);
            sizeProduct = sizeProduct * values.size();
            int valueCount = values.size();
            // repeat is how many consecutive slots each value fills: the product of the sizes of the
            // later groups.
            int repeat = total / sizeProduct; // 得到的是每个元素循环的次数
            // rounds is how often the whole group repeats, which is the product of the sizes of the
            // earlier groups.
            int rounds = total / (valueCount * repeat);  // 整组取值重复的轮数

            int index = 0;
            int position = 0;
            for (int ii = 0; ii < values.size(); ii++) {
                for (int j = 0; j < rounds; j++) {
                    if (index == values.size()) {
                        index = 0;
                    }

                    for (int k = 0; k < repeat; k++) {
                        // The first group fills null slots directly, so no leading '_' is written.
                        sku_table[position] = (sku_table[position] == null ? "" : sku_table[position] + "_") + values.get(index);
                        position++;
                    }
                    index++;

                }
            }

        }

        return Arrays.asList(sku_table);
    }

    public static String join(ArrayList<String> list,String separator){
        // A null list gives "" and a null separator joins with nothing. Null elements appear as
        // the text "null".
        if(separator==null) separator="";
        String result="";
        if(list != null){
            for(int i=0;i<list.size();i++){
                if(i>0) result+=separator+list.get(i);
                else result+=list.get(i);
            }
        }

        return result;
    }

}
