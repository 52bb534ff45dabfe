/*
 * Loads a table of provinces from an XML file and uses it to map a dialed account or phone number
 * to a province and domain. `init` reads the expected table version from the manifest meta-data
 * and the saved preferences, then parses either the bundled asset or a private downloaded copy.
 * `XmlHandler` builds one `ProvinceItem` per province, with separate PHS and CDMA domains and
 * regex lists, into the static `provList`. `parseHCode` downloads a newer table when the version
 * in its JSON differs, saves that version and parses again. The lookup methods read `provList`, so
 * `init` must have run before any of them.
 */
package com.nordetra.android.wlandialer.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.nordetra.android.wlandialer.common.LogTool;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ProvinceMapper {
	/**
	 * One name serves as the asset name, the private file name, and, with "temp" appended, the
	 * download file name.
	 */
	private static String MAPPER_FILE="pmap.xml";
	public static final String TAG="Nordetra:ProvinceMapper";  
	public static final String preference_name = "PREFERENCE_NAME";
	public static void init(final Context ctx){
		getInstance().init(ctx,MAPPER_FILE);
	}
	/**
	 * Returned by `getMatch`; it is built either from a matched province or from one of two fixed
	 * fallback values.
	 */
	public static class MatchResult{
	    public MatchResult(){}
		public MatchResult(String sid_,String pName_,String doMain_){
			this.sid = sid_;
			this.pName = pName_;
			this.doMain = doMain_;
		}
		public String sid;
	    public String pName;
	    public String doMain;
	}
	/**
	 * One network type of a province: its domain value plus the regexes that select it.
	 */
	public class DomainItem{
		public String doMain;
		public ArrayList<String> exprs = new ArrayList<String>();
	}
	/**
	 * Built from one province element; `toString` returns the name, so the item prints as its
	 * name.
	 */
	public class ProvinceItem{
		public String sid;
		public String pName;
		public DomainItem phs = new DomainItem();
		public DomainItem cdma = new DomainItem();
		@Override
		public String toString() {
			return pName;
		}		
	}
	private static ProvinceMapper instance;
	public static ProvinceMapper getInstance(){
		if(instance == null){
			instance = new ProvinceMapper();
		}
		return instance;
	}
	private ProvinceMapper(){}
	/**
	 * Static and replaced on each `init`, so every lookup sees the most recently parsed table.
	 */
	private static ArrayList<ProvinceItem> provList;
	/**
	 * Parse cursor shared between `startElement` and `endElement`: the province being built and
	 * the last domain name seen.
	 */
	private ProvinceItem pi;
	private String domain,version;
	public String getVersion(){
		return this.version;
	}
	private class XmlHandler implements ContentHandler{
		// 处理文档开始默认实现,可以不做处理
		public void startDocument() throws SAXException {}
		// 处理文档结束默认实现,可以不做处理
		public void endDocument() throws SAXException {}
		@Override
		public void endPrefixMapping(String prefix) throws SAXException {}
		// 处理元素结束标签的实现
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Appending happens only at the end tag, so provinces enter the list in document
			// order, and that order decides which match `getMatch` returns first.
			if(localName.equals("province")){
				provList.add(pi);
			}				
		}
		@Override
		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {}
		@Override
		public void processingInstruction(String target, String data) throws SAXException {}
		@Override
		public void setDocumentLocator(Locator locator) {}
		@Override
		public void skippedEntity(String name) throws SAXException {}
		@Override
		public void startPrefixMapping(String prefix, String uri) throws SAXException {}
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {}
		// 处理元素开始标签的实现
		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			try{
				if(localName.equals("province")){
					pi = new ProvinceItem();
					pi.pName = atts.getValue("name");
					pi.sid = atts.getValue("id");
				}else if(localName.equals("domain")){
					
					// The domain name is kept so that later pattern elements go to the PHS or CDMA
					// list; for any other name, no domain value is set and its patterns are
					// dropped.
					domain = atts.getValue("name");
					if(domain!=null){
						if(domain.equals("PHS")){
							pi.phs.doMain = atts.getValue("value");
						}else if(domain.equals("CDMA")){
							pi.cdma.doMain = atts.getValue("value");
						}
					}
				}else if(localName.equals("pattern")){
					if(domain.equals("PHS")){
						pi.phs.exprs.add(atts.getValue("expr"));
					}
					else if(domain.equals("CDMA")){
						
						pi.cdma.exprs.add(atts.getValue("expr"));
					}
				}
			}catch(Exception ex){
				LogTool.e(ex);
			}
		}
	}	
	/**
	 * Expects JSON with `hDownloadUrl` and `hVersion`. Null or empty input, or an unchanged
	 * version, does nothing, and a missing key throws a `JSONException` that the catch below logs.
	 */
	public synchronized void parseHCode(Context context, String hcode_info){
		HttpURLConnection myConnection = null;
		InputStream is = null;
		OutputStream oss = null;
		try {
			if(hcode_info==null||hcode_info.length()==0){
				return;
			}
		   JSONObject j=new JSONObject(hcode_info);
		   String  hDownloadUrl =j.getString("hDownloadUrl");
		   String  version = j.getString("hVersion");
		   
		   if(!TextUtils.equals(this.version, version)){
			   URL myURL = new URL(hDownloadUrl);
			   myConnection = (HttpURLConnection) myURL.openConnection();
			   is = myConnection.getInputStream();
			   int num=-1;
			   byte[] b=new byte[8192];
			   // The download goes to a temp file first, so `pmap.xml` is overwritten only after
			   // the whole download has succeeded.
			   oss= context.openFileOutput(MAPPER_FILE+"temp", Context.MODE_PRIVATE);
			   while((num=is.read(b))!=-1){
				   oss.write(b,0,num);
			   }
			   oss.close();
			   is.close();
			   File tempFileMap = new File(context.getFilesDir(), MAPPER_FILE+"temp");
			   // The hash is only logged, never compared.
			   String  md5 =  AppTool.getHash(tempFileMap.getAbsolutePath(), "MD5");
			   Log.d(TAG, "down load success "+md5);
			   is=(InputStream) context.openFileInput(MAPPER_FILE+"temp");
			   b=new byte[8192];
			   oss=context.openFileOutput(MAPPER_FILE, Context.MODE_PRIVATE);
		       while((num=is.read(b))!=-1){
		    	   oss.write(b,0,num);
		       }
			   oss.close();
			   is.close();
			   tempFileMap.delete();
			   SharedPreferences preferences = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
			   // The version is saved before parsing, so `init` reads it back and, because it now
			   // differs from the manifest value, opens the private file instead of the asset.
			   preferences.edit().putString("version", version).commit();
			   this.version = version;
			   init(context,MAPPER_FILE);
		   }
		}catch (Exception e){
			Log.w(TAG,e.getMessage(),e);
		}finally{
			closeQuietly(is);
			closeQuietly(oss);
			if(myConnection!=null){
				myConnection.disconnect();
			}
		}
	}
	private static void closeQuietly(Closeable c){
		if(c!=null){
			try{
				c.close();
			}catch(IOException e){
				Log.w(TAG,"close failed",e);
			}
		}
	}
	/**
	 * Picks the source by version. Example: with manifest `pmap.version` "3" and no saved value,
	 * the version is "3", which matches, so the asset is read. After a download saves "4", the
	 * private file is read.
	 */
	private void init(Context ctx,String  fileName){
		String apkSdkVersion = "0";
		try {
			 ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			 apkSdkVersion = info.metaData.get("pmap.version").toString();  
		} catch (PackageManager.NameNotFoundException e1) {
			// On failure, `apkSdkVersion` stays "0".
			Log.e(TAG,"unable to get pmap version,check androidMenifest.xml",e1);
		}
		SharedPreferences preferences = ctx.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
	    this.version = preferences.getString("version", null);
	    if(TextUtils.isEmpty(this.version)){
	    	this.version = apkSdkVersion;
	    }
		InputStream is = null;
		try{
			// The list is recreated before parsing, so a failed parse leaves it empty or partly
			// filled rather than keeping the old table.
			provList = new ArrayList<ProvinceItem>();
			if(TextUtils.equals(apkSdkVersion, version)){
			  is =  ctx.getAssets().open(fileName);
			}else{
				is =  ctx.openFileInput(fileName);
			}
			Xml.parse(is, Xml.Encoding.UTF_8, new XmlHandler());
			is.close();
		}catch(Exception e){
			Log.v("NORDETRA","provinceMapper-parseXml", e);
		}finally{
			closeQuietly(is);
		}
	}
	public ProvinceItem GetProvinceBySid(String sid){
		ProvinceItem pi = null;
		// Linear scan; returns the first province whose sid equals the argument, or null if none
		// does.
		for(int i=0;i<provList.size();i++){
			if(provList.get(i).sid.equals(sid)){
				pi = provList.get(i);
				break;
			}
		}
		return pi;
	}
	public ArrayList<ProvinceItem> GetProvinceList(){		
		return provList;
	}
	public ArrayList<String> getProvince(){
		ArrayList<String> proList = new ArrayList<String>();
		// Province names in the same order as `provList`.
		for(int i=0;i<provList.size();i++){			
			proList.add(provList.get(i).pName);
		}
		return proList;
	}
	//是否为手机号
	public static boolean isMobile(String phoneNunmber) {
		if(TextUtils.isEmpty(phoneNunmber)){
			return false;
		}
		// Exactly 11 digits starting with 1; for example, "13800000000" is true.
		String regex = "^1[0-9]{10}$";
		return  Pattern.matches(regex, phoneNunmber);		
	}	
	//是否为手机号
	public static boolean isValidMoblic(String phoneNunmber) {
		if (TextUtils.isEmpty(phoneNunmber)) {
			return false;
		}
		// Stricter than `isMobile`: the second digit must be 3, 4, 5, 7 or 8, so "16000000000"
		// passes `isMobile` but fails here.
		String regex = "^1[34578][0-9]{9}$";
		return Pattern.matches(regex, phoneNunmber);
	}
	
	public static boolean isTimeCard(String cardNo){
		Matcher matcher ;
		if(cardNo != null){
			// Anchored, case-insensitive card formats: "CH" plus 9 digits (for example
			// "ch123456789") or "W" plus 11 digits.
			Pattern p = Pattern.compile("^CH[0-9]{9}$", Pattern.CASE_INSENSITIVE); 
			matcher= p.matcher(cardNo);
			if(matcher.find()){
				return true;
			}
			p = Pattern.compile("^W[0-9]{11}$",Pattern.CASE_INSENSITIVE); 
			matcher= p.matcher(cardNo);
			if(matcher.find()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks only the CDMA patterns of each province, and only for numbers that pass `isMobile`.
	 */
	public static boolean isChinaTelecomMobile(String phoneNunmber){
		if(isMobile(phoneNunmber)){
			for (int i=0;i<provList.size();i++) {
				ProvinceItem tmpItem = provList.get(i);
				for(int k=0;k<tmpItem.cdma.exprs.size();k++){
					if(isMatch(phoneNunmber,tmpItem.cdma.exprs.get(k))){
						return true;
					}
				}	
			}
		}
		return false;
	}
	/**
	 * Requires a sid that exists in the list, because `GetProvinceBySid` returns null otherwise.
	 */
	public String GetDomainWithSidPHS(String sid){
		return GetProvinceBySid(sid).phs.doMain;
	}
	public String GetDomainWithSidCDMA(String sid){		
		return GetProvinceBySid(sid).cdma.doMain;
	}
	/**
	 * Checks in order: the time-card formats, then each province's PHS patterns followed by its
	 * CDMA patterns, with the first match winning; then any remaining mobile number gets the fixed
	 * fallback. Everything else, or any exception, returns null.
	 */
	public MatchResult getMatch(String matchName){
		try{
			if(isTimeCard(matchName)){
				return new MatchResult("qg","全国","wlan.sck.chntel.com");
			}
			for (int i=0;i<provList.size();i++) {
				ProvinceItem tmpItem = provList.get(i);
				for(int j=0;j<tmpItem.phs.exprs.size();j++){
					if(isMatch(matchName,tmpItem.phs.exprs.get(j))){
						MatchResult result = new MatchResult();
						result.sid = tmpItem.sid;
						result.pName = tmpItem.pName;
						result.doMain = tmpItem.phs.doMain;
						return result;
					}
				}
				for(int k=0;k<tmpItem.cdma.exprs.size();k++){
					if(isMatch(matchName,tmpItem.cdma.exprs.get(k))){
						MatchResult result = new MatchResult();
						result.sid = tmpItem.sid;
						result.pName = tmpItem.pName;
						result.doMain = tmpItem.cdma.doMain;
						return result;
					}
				}					
			}
			if(isMobile(matchName)){
				return new MatchResult("zx","异网","wlanwz.zx.chntel.com");
			}		
		}
		catch(Exception err){
			LogTool.e(err);
		}
		return null;
	}
	
    /**
     * Uses `find`, so a pattern without anchors matches anywhere in the string. An invalid regex
     * is logged and counts as no match. The pattern is compiled again on every call.
     */
    private static boolean isMatch(String matchName,String regEx){
	   	Pattern p;
	   	Matcher m;
	   	boolean result = false;
	   	try{
	   	  p = Pattern.compile(regEx);
	      m = p.matcher(matchName);
		  if(m.find()){
			  result = true;
		  }
		  else{
			  result = false;
		  }
	    }catch(PatternSyntaxException se){
	    	Log.v("NORDETRA","provinceMapper-isMatch", se);
	    }		
	   	return result;
    }
}
