/*
 * Models one published issue post: counters, images, author, appended posts, paid-content fields
 * and ranking texts. parseFrom reads the server JSON and fills these fields. It then builds
 * displayText and computes matched, which is true when a tag in miaohong or in the first appended
 * post equals one of the author's expert labels. applyHighlights can replace the plain text with
 * plans formatted from dataJson and color the parts matching num. toJson writes non-empty fields
 * back under the same keys parseFrom reads.
 */
package com.talvator.lottery.bean;

import android.graphics.Color;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.talvator.common.components.SerializableSpannable;
import com.talvator.common.utils.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueDetail {
	public String issue;
	public String num;
	public String rid;
	public String pubTime;
	/**
	 * Starts as "" so the display text built in parseFrom has a value even when the JSON has no
	 * content.
	 */
	public String content = "";
	public String extContent;
	public String type;
	
	public String subType;
	public String imgPayState;
	public String imgPrice;
	public String time;
	public String state;
	public String goodTimes;//看好
	public String badTimes;//看衰
	public String shareTimes;//分享次数
	public String commentTimes;//评论次数
	public String voteYes;
	public String voteNo;
	/**
	 * Parallel lists filled together by parseFrom: thumbs at index i holds the thumbnail of images
	 * at index i.
	 */
	public ArrayList<ImageRef> images;
	public ArrayList<ImageRef> thumbs;
	public UserInfo2 user;
	
	public ArrayList<LabelInfo> tips;
	
	/**
	 * Defaults to "0". parseAd overwrites it from "eletype" and passes it to the Ad it creates.
	 */
	public String eleType = "0";
	public Ad ad;
	
	public ArrayList<Post> postAppends;
	public String matchTag;
	public String miaohong;
	public String profitRate;
	public String payState;
	public String price;
	/** On a user's page: how often the post was favourited and read, the user's estimate for the
	 * issue (an estimate row carries only this) and the user's comments under the post. */
	public String collectCount;
	public String readCount;
	public com.talvator.dgjqxc.model.EstimateInfo estimate;
	public java.util.ArrayList<com.talvator.dgjqxc.model.Comment> comments;
	public String weekInfo;
	public String monthInfo;
	public String lastInfo;
	public String weekRanking;
	public String monthRanking;
	public String dataJson;
	
	/**
	 * Built at the end of parseFrom, either as content plus extContent or, when highlighting
	 * applies, as formatted plans plus extContent with colored spans.
	 */
	public SerializableSpannable displayText;
	
	/**
	 * Cached result of isMatched, refreshed by parseFrom and parsePostAppends.
	 */
	public boolean matched = false;
	
	public IssueDetail(){
		
	}

	public LinkPair shop;
	
	
	
	/**
	 * Splits user.isExpert and the tag strings on ';' and returns true at the first exact string
	 * match. Example: isExpert "a;b" and miaohong "c;b" gives true on "b". When miaohong has no
	 * match, only the first appended post's highlightWords are checked. A null user or an empty
	 * isExpert gives false.
	 */
	public boolean isMatched(){
		if(user==null) return false;
		String expertLabels = user.isExpert;
		if(TextUtils.isEmpty(expertLabels)) return false;
		String[] labels = expertLabels.split(";");
		if(!TextUtils.isEmpty(miaohong)){
			String[] tags = miaohong.split(";");
			for(int i=0;i<tags.length; i++){
				for(int j=0;j<labels.length;j++){
					if(tags[i].equals(labels[j])){
						return true;
					}
				}
			}
		}
		if(postAppends!=null && postAppends.size()>0){
			if(!TextUtils.isEmpty(postAppends.get(0).highlightWords)){
				String[] tags = postAppends.get(0).highlightWords.split(";");
				for(int i=0;i<tags.length; i++){
					for(int j=0;j<labels.length;j++){
						if(tags[i].equals(labels[j])){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	/**
	 * An Ad is created only when "ad" or "biz" is present and not JSON null. It receives the whole
	 * object to parse, not just one of those values.
	 */
	public void parseAd(JSONObject json)throws JSONException{
		eleType= JsonUtil.getStringOrDefault(json, "eletype", "0");
	
		if(!json.isNull("ad") || !json.isNull("biz")){
			ad = new Ad();
			ad.eleType = eleType;
			ad.parse(json);
		}
	}

	/**
	 * Before each element is parsed, its "num" is defaulted to this issue's num, so appended posts
	 * without their own number inherit it. An element that fails is printed and skipped, so the
	 * list may be shorter than the array. matched is recomputed from the current miaohong.
	 */
	public void parsePostAppends(JSONArray json){
		postAppends = new ArrayList<Post>();
		Post post;
		for(int i=0; i<json.length(); i++){
			try{
				post = new Post();
				JSONObject postjson = json.getJSONObject(i);
				postjson.put("num", JsonUtil.getStringOrDefault(postjson, "num", this.num));
				post.fromJson(postjson);
				postAppends.add(post);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		matched = isMatched();		
	}
	/**
	 * Keys that are absent or JSON null leave the field as it was, except images and thumbs, which
	 * are always replaced. Literal backslash-n sequences in content and extContent become real
	 * line breaks. Every element of "imgs" must carry all four image keys, because getString
	 * throws JSONException otherwise, and that exception propagates out of this method.
	 */
	public void parseFrom(JSONObject json) throws JSONException {
		
		if(!json.isNull("issue")){
			this.issue = json.getString("issue");
		}	
		if(!json.isNull("num")){
			this.num = json.getString("num");	
		}
		if(!json.isNull("rid")){
			this.rid = json.getString("rid");	
		}
		if(!json.isNull("pubtime")){
			this.pubTime = json.getString("pubtime");	
		}
		if(!json.isNull("content")){
			this.content = json.getString("content").replace("\\n", "\n");	
		}
		if(!json.isNull("extContent")){
			this.extContent = json.getString("extContent").replace("\\n", "\n");	
		}
		if(!json.isNull("type")){
			this.type = json.getString("type");	
		}
		
		if(!json.isNull("subType")){
			this.subType = json.getString("subType");	
		}
		if(!json.isNull("imgPayState")){
			this.imgPayState = json.getString("imgPayState");	
		}
		if(!json.isNull("imgPrice")){
			this.imgPrice = json.getString("imgPrice");	
		}
		
		
		
		if(!json.isNull("time")){
			this.time = json.getString("time");	
		}
		if(!json.isNull("state")){
			this.state = json.getString("state");	
		}
		if(!json.isNull("goodTimes")){
			this.goodTimes = json.getString("goodTimes");	
		}
		if(!json.isNull("badTimes")){
			this.badTimes = json.getString("badTimes");	
		}
		if(!json.isNull("shareTimes")){
			this.shareTimes = json.getString("shareTimes");	
		}
		if(!json.isNull("commentTimes")){
			this.commentTimes = json.getString("commentTimes");	
		}
		if(!json.isNull("voteYes")){
			this.voteYes = json.getString("voteYes");	
		}
		if(!json.isNull("voteNo")){
			this.voteNo = json.getString("voteNo");	
		}
		
		if(!json.isNull("userBean")){
			user = new UserInfo2(json.getString("userBean"));			
		}
		this.images = new ArrayList<ImageRef>();
		this.thumbs = new ArrayList<ImageRef>();
		
		if(!json.isNull("imgs")){
			JSONArray imgs = json.getJSONArray("imgs");
			for(int i=0;i<imgs.length();i++){
				JSONObject img = imgs.getJSONObject(i);
				images.add(new ImageRef(
						img.getString(AppConstants.OSS_MD5_URL_KEY), 
						img.getString(AppConstants.OSS_MD5_ETAG_KEY)));
				thumbs.add(new ImageRef(
						img.getString(AppConstants.OSS_THUMB_URL_KEY), 
						img.getString(AppConstants.OSS_THUMB_ETAG_KEY)));
			}
		}
		
		// Empty counters are normalised to "0" so callers can show or parse them without a null
		// check.
		if(TextUtils.isEmpty(goodTimes)){
			goodTimes = "0";
		}
		if(TextUtils.isEmpty(badTimes)){
			badTimes = "0";
		}
		if(TextUtils.isEmpty(commentTimes)){
			commentTimes = "0";
		}
		if(TextUtils.isEmpty(voteYes)){
			voteYes = "0";
		}
		if(TextUtils.isEmpty(voteNo)){
			voteNo = "0";
		}
		// Runs after num is set so appended posts can inherit it. It also runs before miaohong is
		// read, so the matched it computes here is recomputed at the end of this method.
		if(json.has("postappend")){
			parsePostAppends(json.getJSONArray("postappend"));
		}
		
		// These use defaults instead of keeping old values. For example, dataJson becomes "[]"
		// when absent, which applyHighlights treats as no plans.
		matchTag = JsonUtil.getStringOrDefault(json, "matchTag", "0");
		miaohong = JsonUtil.getStringOrDefault(json, "miaohong", "");
		profitRate = JsonUtil.getStringOrDefault(json, "profitRate", "");
		payState = JsonUtil.getStringOrDefault(json, "payState", "0");
		price = JsonUtil.getStringOrDefault(json, "price", "0");
		weekInfo = JsonUtil.getStringOrDefault(json, "weekInfo", "");
		monthInfo = JsonUtil.getStringOrDefault(json, "monthInfo", "");
		lastInfo = JsonUtil.getStringOrDefault(json, "lastInfo", "");
		weekRanking = JsonUtil.getStringOrDefault(json, "weekRanking", "");
		monthRanking = JsonUtil.getStringOrDefault(json, "monthRanking", "");
		dataJson = JsonUtil.getStringOrDefault(json, "dataJson", "[]");
		
		//将content, extConetnt拼接在一起成为显示文本 
		String displayTxt = content;
		if(!TextUtils.isEmpty(extContent)){
			if(!TextUtils.isEmpty(displayTxt)){
				displayTxt += "\n"+extContent;
			}else{
				displayTxt = extContent;
			}
		}
		this.displayText = new SerializableSpannable(displayTxt);
		
		// Must follow the plain displayText assignment, which it may replace. matched is
		// recomputed here because miaohong is only now set.
		applyHighlights();
		matched = isMatched();
		
	}
	// 用dataJson中的方案生成显示文本，并将miaohong命中的号码标红
	private void applyHighlights(){
		// Nothing changes, and the plain text stays, when miaohong or num is empty or dataJson
		// holds no plans.
		if(TextUtils.isEmpty(miaohong) || TextUtils.isEmpty(num))return;
		String[] tags = miaohong.split(";");
		try{
			JSONArray array = new JSONArray(dataJson);
			if(array.length()==0)return;
			ArrayList<DigitPlan> plans = new ArrayList<DigitPlan>();
			DigitPlan plan;
			for(int i=0;i<array.length();i++){
				plan = new DigitPlan();
				plan.parseFrom(array.getJSONObject(i));
				plans.add(plan);
			}

			// Flat list of start/end pairs, each pair being one span to color in the final text.
			ArrayList<Integer> positions = new ArrayList<Integer>();

			StringBuilder builder = new StringBuilder();
			for(int i=0;i<plans.size();i++){
				plan = plans.get(i);
				boolean hl = false;
				// A plan is highlighted when its type equals any tag in miaohong.
				for(String tag: tags){
					if(tag.equals(plan.type)){
						hl = true;
					}
				}
				if(!hl){
					builder.append(plan.format(true));
					builder.append("\n");
					builder.append("\n");
				}else{
					// The ranges are relative to this plan's formatted text, so the current
					// builder length is added to each. Example: if the earlier plans plus
					// separators take 12 characters, a range (3, 5) becomes (15, 17). The length
					// is taken before appending, so the offsets are correct.
					ArrayList<Integer> pos = plan.getHighlightRanges(num);
					int offset = builder.length();
					for(int j=0;j<pos.size();j++){
						pos.set(j, pos.get(j).intValue()+offset);
					}
					positions.addAll(pos);
					builder.append(plan.format(true));
					builder.append("\n");
					builder.append("\n");
				}
			}

			String mainText = builder.toString();
			if(!TextUtils.isEmpty(mainText)){
				// Drops the final blank-line separator. Content is not part of this text; only the
				// plans and extContent are shown.
				mainText = mainText.substring(0, mainText.length()-2);
				SerializableSpannable sspan;

				if(!TextUtils.isEmpty(extContent) ){
					sspan = new SerializableSpannable(mainText+"\n"+extContent);
				}else{
					sspan = new SerializableSpannable(mainText);
				}
				// Reads positions two at a time as start and end. An odd count leaves the last
				// value unused.
				for(int i=0;i<positions.size()/2;i++){
					ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(232, 90, 101));
					sspan.setSpan(span, positions.get(2*i), positions.get(2*i+1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				displayText = sspan;
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	
	
	
	/**
	 * Fields that are null or empty are omitted. The content written has real line breaks rather
	 * than escaped ones. displayText, matched, ad, eleType, tips and shop are not written. Any
	 * exception is printed and null is returned.
	 */
	public String toJson(){
		try {
			JSONObject json = new JSONObject();
			if(!TextUtils.isEmpty(issue)){
				json.put("issue", issue);
			}
			if(!TextUtils.isEmpty(num)){
				json.put("num", num);
			}
			if(!TextUtils.isEmpty(rid)){
				json.put("rid", rid);
			}
			if(!TextUtils.isEmpty(pubTime)){
				json.put("pubtime", pubTime);
			}
			if(!TextUtils.isEmpty(content)){
				json.put("content", content);
			}
			if(!TextUtils.isEmpty(type)){
				json.put("type", type);
			}
			
			if(!TextUtils.isEmpty(subType)){
				json.put("subType", subType);
			}
			if(!TextUtils.isEmpty(imgPayState)){
				json.put("imgPayState", imgPayState);
			}
			
			if(!TextUtils.isEmpty(imgPrice)){
				json.put("imgPrice", imgPrice);
			}
			
			if(!TextUtils.isEmpty(time)){
				json.put("time", time);
			}
			if(!TextUtils.isEmpty(state)){
				json.put("state", state);
			}
			if(!TextUtils.isEmpty(goodTimes)){
				json.put("goodTimes", goodTimes);
			}
			if(!TextUtils.isEmpty(badTimes)){
				json.put("badTimes", badTimes);
			}
			if(!TextUtils.isEmpty(shareTimes)){
				json.put("shareTimes", shareTimes);
			}
			if(!TextUtils.isEmpty(commentTimes)){
				json.put("commentTimes", commentTimes);
			}
			if(!TextUtils.isEmpty(voteYes)){
				json.put("voteYes", voteYes);
			}
			if(!TextUtils.isEmpty(voteNo)){
				json.put("voteNo", voteNo);
			}
			if(!TextUtils.isEmpty(extContent)){
				json.put("extContent", extContent);
			}
			
			if(images!=null && images.size()>0){
				JSONArray imgs = new JSONArray();
				JSONObject element;
				for(int i=0;i<images.size();i++){
					element = new JSONObject();
					element.put(AppConstants.OSS_MD5_URL_KEY, images.get(i).url);
					element.put(AppConstants.OSS_MD5_ETAG_KEY, images.get(i).etag);
					// Thumbnail keys are written only when thumbs has an entry at the same index
					// as the image.
					if(thumbs!=null && i<thumbs.size()){
						element.put(AppConstants.OSS_THUMB_URL_KEY, thumbs.get(i).url);
						element.put(AppConstants.OSS_THUMB_ETAG_KEY, thumbs.get(i).etag);
					}
					imgs.put(element);
				}
				json.put("imgs", imgs);
			}
			
			if(user!=null){
				json.put("userBean", user.toJson());
			}
			
			if(postAppends!=null && postAppends.size()>0){
				JSONArray array = new JSONArray();
				for(int i=0; i<postAppends.size(); i++){
					array.put(postAppends.get(i).toJson());
				}
				json.put("postappend", array);
			}
			
			if(!TextUtils.isEmpty(matchTag)){
				json.put("matchTag", matchTag);
			}
			
			if(!TextUtils.isEmpty(miaohong)){
				json.put("miaohong", miaohong);
			}
			
			if(!TextUtils.isEmpty(profitRate)){
				json.put("profitRate", profitRate);
			}
			
			if(!TextUtils.isEmpty(payState)){
				json.put("payState", payState);
			}
			
			if(!TextUtils.isEmpty(price)){
				json.put("price", price);
			}
			
			if(!TextUtils.isEmpty(weekInfo)){
				json.put("weekInfo", weekInfo);
			}
			
			if(!TextUtils.isEmpty(monthInfo)){
				json.put("monthInfo", monthInfo);
			}
			
			if(!TextUtils.isEmpty(lastInfo)){
				json.put("lastInfo", lastInfo);
			}
			
			if(!TextUtils.isEmpty(weekRanking)){
				json.put("weekRanking", weekRanking);
			}
			
			if(!TextUtils.isEmpty(monthRanking)){
				json.put("monthRanking", monthRanking);
			}
			
			// After parseFrom this is at least "[]", so the key is written for any parsed
			// instance.
			if(!TextUtils.isEmpty(dataJson))
			{
				json.put("dataJson", dataJson);
			}
			
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
