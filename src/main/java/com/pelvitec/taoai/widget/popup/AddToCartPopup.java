package com.pelvitec.taoai.widget.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.widget.popup.BasePopup;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.Goods;
import com.pelvitec.taoai.model.OverFlowCombo;
import com.pelvitec.taoai.model.ProductInfo;
import com.pelvitec.taoai.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

/**
 * 加入购物车弹出框
 * 
 */
public class AddToCartPopup implements OnClickListener {


	// ******************************* 字段 *******************************//
	/**
	 * UniqueKey-ProductInfo
	 */
	private HashMap<String, ProductInfo> productMap = new HashMap<String, ProductInfo>();
	/**
	 * Maps each option's display text to its clickable view, across all three groups. A format,
	 * color and size with the same text share one entry, and the later fill overwrites the earlier
	 * view.
	 */
	private HashMap<String, View> optionViews = new HashMap<String, View>();

	private BasePopup popupWindow;
	private LayoutInflater inflater;
	private ImageView closeButton;
	
	private LinearLayout normLayout;
	private LinearLayout normContainer;

	private LinearLayout colorLayout;
	private LinearLayout colorContainer;
	
	private LinearLayout sizeLayout;
	private LinearLayout sizeContainer;
	
	private ImageView reduceButton;
	private ImageView plusButton;
	private SITextView countText;
	private ImageView productImage;
	private SITextView nameText;
	private SITextView priceText;
	private SITextView selectedInfoText;
	private SITextView ensureButton;
	
	private List<String> colors = null;
	private List<String> formats = null;
	private List<String> sizes = null;
	
	private String selectedColor = "";
	private String selectedFormat = "";
	private String selectedSize = "";
	
	/**
	 * format:color:Size
	 */
	private String[] selectedValues = new String[3];

	/**
	 * Fraction of the display height the popup takes, e.g. 0.7 of a 1920px screen gives 1344px. It
	 * is read in the constructor, so changing it afterwards has no effect.
	 */
	private float heightRatio = 0.7f;
	private String[] prices;
	private int count = 1;

	private Goods goods;
	private List<SelectedAttr> selectedAttrs = new ArrayList<SelectedAttr>();

	// ******************************* 构造函数 *******************************//
	public AddToCartPopup(Context context, Goods goods) {
		this.goods = goods;
		this.inflater = LayoutInflater.from(context);
		// 加载布局
		View layoutView = inflater.inflate(R.layout.popup_window_add_shop_cart, null);
		// Full display width, with height scaled by heightRatio. The integer cast truncates.
		popupWindow = new BasePopup(context, layoutView, AppConfig.getInstance().getDisplay().getWidth(), (int) (AppConfig
				.getInstance().getDisplay().getHeight() * heightRatio));
		// 绑定控件
		bindViews(layoutView);
		// 初始化
		initViews();
	}

	// ******************************* 公有方法 *******************************//
	private CartListener cartListener;

	public void setCartListener(CartListener cartListener) {
		this.cartListener = cartListener;
	}

	// ******************************* 内部功能 *******************************//
	/**
	 * 绑定控件
	 * @param layoutView
	 */
	private void bindViews(View layoutView) {
		closeButton = (ImageView) layoutView.findViewById(R.id.pwasc_close);
		normLayout = (LinearLayout) layoutView.findViewById(R.id.pwasc_norm_layout);
		normContainer = (LinearLayout) layoutView.findViewById(R.id.pwasc_norm);
		colorLayout = (LinearLayout) layoutView.findViewById(R.id.pwasc_color_layout);
		colorContainer = (LinearLayout) layoutView.findViewById(R.id.pwasc_color);
		sizeLayout = (LinearLayout) layoutView.findViewById(R.id.pwasc_size_layout);
		sizeContainer = (LinearLayout) layoutView.findViewById(R.id.pwasc_size);
		reduceButton = (ImageView) layoutView.findViewById(R.id.pwasc_reduce);
		plusButton = (ImageView) layoutView.findViewById(R.id.pwasc_plus);
		countText = (SITextView) layoutView.findViewById(R.id.pwasc_count);
		productImage = (ImageView) layoutView.findViewById(R.id.pwasc_image);
		nameText = (SITextView) layoutView.findViewById(R.id.pwasc_name);
		priceText = (SITextView) layoutView.findViewById(R.id.pwasc_price);
		selectedInfoText = (SITextView) layoutView.findViewById(R.id.pwasc_selectedInfo);
		
		ensureButton = (SITextView) layoutView.findViewById(R.id.pwasc_ensure);
		// Stays disabled until the chosen format, color and size together match a key in
		// productMap.
		ensureButton.setEnabled(false);
		// 绑定监听器
		closeButton.setOnClickListener(this);
		reduceButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);
		ensureButton.setOnClickListener(this);
		selectedInfoText.setVisibility(View.GONE);
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		// With no goods, nothing is filled and prices stays null.
		if (goods != null) {
			// 初始化数据
			buildProductMap();
			// 填充选项
			fillFormats();
			// Order matters only for layout. formats, colors and sizes are all filled by
			// buildProductMap before these run.
			fillColors();
			fillSizes();
			// 绑定产品信息
			bindProductInfo();
		}
	}
	
	/**
	 * 刷新选项状态
	 */
	private void refreshOptionStates() {
		// 刷新按钮，同时要去掉选择的按钮
		String productKey = "";
		String productKeyPart = "";
		// First re-enable every option, then disable only those that have no product together with
		// each currently selected attribute.
		for(Entry<String, View> entry : optionViews.entrySet()) {
			entry.getValue().setEnabled(true);
		}
		
		for(SelectedAttr attr : selectedAttrs) {
			if("format".equals(attr.getType())) {
				if(!CommonUtils.isEmpty3(colors)) {
					for (String color : colors) {
						Boolean found = false;
						// 规格+颜色+尺寸
						productKeyPart = attr.getValue() + color;
						for(Entry<String, ProductInfo> entry : productMap.entrySet()) {
							// Matches on substring, not on exact parts. For example, a color "Red"
							// also matches a key containing "DarkRed".
							if(entry.getKey().contains(productKeyPart)) {
								found = true;
								break;
							}
						}
						if(!found) {
							if (optionViews.containsKey(color)) {
								// 禁用清除选择
								View view = optionViews.get(color);
								view.setEnabled(false);
								view.setSelected(false);
							}
						} else {
							View view = optionViews.get(color);
							// Leaves the current state as it is, so an option disabled by an
							// earlier selected attribute stays disabled.
							view.setEnabled(view.isEnabled());
						}
					}
				}
				if(!CommonUtils.isEmpty3(sizes)) {
					for (String size : sizes) {
						Boolean found = false;
						// 规格+颜色+尺寸
						for(Entry<String, ProductInfo> entry : productMap.entrySet()) {
							// Format and size are not adjacent in a key when a color sits between
							// them, so each part is checked on its own rather than as a
							// concatenation.
							if(entry.getKey().contains(attr.getValue()) && entry.getKey().contains(size)) {
								found = true;
								break;
							}
						}
						if(!found) {
							if (optionViews.containsKey(size)) {
								// 禁用清除选择
								View view = optionViews.get(size);
								view.setEnabled(false);
								view.setSelected(false);
							}
						} else {
							View view = optionViews.get(size);
							view.setEnabled(view.isEnabled());
						}
					}
				}
			} else if("color".equals(attr.getType())) {
				if(!CommonUtils.isEmpty3(formats)) {
					for (String format : formats) {
						Boolean found = false;
						// 规格+颜色+尺寸
						productKeyPart = format + attr.getValue();
						for(Entry<String, ProductInfo> entry : productMap.entrySet()) {
							if(entry.getKey().contains(productKeyPart)) {
								found = true;
								break;
							}
						}
						if(!found) {
							if (optionViews.containsKey(format)) {
								// 禁用清除选择
								View view = optionViews.get(format);
								view.setEnabled(false);
								view.setSelected(false);
							}
						} else {
							// Unlike the other branches, this re-enables the format even if an
							// earlier attribute disabled it.
							optionViews.get(format).setEnabled(true);
						}
					}
				}
				if(!CommonUtils.isEmpty3(sizes)) {
					for (String size : sizes) {
						Boolean found = false;
						// 规格+颜色+尺寸
						productKeyPart = attr.getValue() + size;
						for(Entry<String, ProductInfo> entry : productMap.entrySet()) {
							// No break here, so the scan runs on after a match. The result is the
							// same.
							if(entry.getKey().contains(productKeyPart)) {
								found = true;
							}
						}
						if(!found) {
							if (optionViews.containsKey(size)) {
								// 禁用清除选择
								View view = optionViews.get(size);
								view.setEnabled(false);
								view.setSelected(false);
							}
						} else {
							View view = optionViews.get(size);
							view.setEnabled(view.isEnabled());
						}
					}
				}
			} else if("size".equals(attr.getType())) {
				if(!CommonUtils.isEmpty3(formats)) {
					for (String format : formats) {
						Boolean found = false;
						// 规格+颜色+尺寸
						for(Entry<String, ProductInfo> entry : productMap.entrySet()) {
							if(entry.getKey().contains(attr.getValue()) && entry.getKey().contains(format)) {
								found = true;
								break;
							}
						}
						if(!found) {
							if (optionViews.containsKey(format)) {
								// 禁用清除选择
								View view = optionViews.get(format);
								view.setEnabled(false);
								view.setSelected(false);
							}
						} else {
							View view = optionViews.get(format);
							view.setEnabled(view.isEnabled());
						}
					}
				}
				if(!CommonUtils.isEmpty3(colors)) {
					for (String color : colors) {
						Boolean found = false;
						// 规格+颜色+尺寸
						productKeyPart = color + attr.getValue();
						for(Entry<String, ProductInfo> entry : productMap.entrySet()) {
							if(entry.getKey().contains(productKeyPart)) {
								found = true;
								break;
							}
						}
						if(!found) {
							if (optionViews.containsKey(color)) {
								// 禁用清除选择
								View view = optionViews.get(color);
								view.setEnabled(false);
								view.setSelected(false);
							}
						} else {
							View view = optionViews.get(color);
							view.setEnabled(view.isEnabled());
						}
					}
				}
			}
		}
		// Same concatenation as buildKey, so a full match needs every non-empty group chosen.
		productKey = selectedFormat + selectedColor + selectedSize;
		ProductInfo pi = productMap.get(productKey);
		if(pi != null) {
			selectedInfoText.setVisibility(View.GONE);
			ensureButton.setEnabled(true);
		} else {
			// With no complete match, the quantity is reset to 1.
			count = 1;
			selectedInfoText.setVisibility(View.GONE);
			countText.setText(String.valueOf(count));
			ensureButton.setEnabled(false);
		}
	}

	private void fillFormats() {
		if (!CommonUtils.isEmpty3(formats)) {
			normLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < formats.size(); i++) {
				View view = inflater.inflate(R.layout.item_format, null);
				SITextView text = (SITextView) view.findViewById(R.id.if_format);
				text.setText(formats.get(i));
				text.setOnClickListener(new FormatOptionListener(formats.get(i)));
				normContainer.addView(view);
				optionViews.put(formats.get(i), text);
			}
		} else {
			normLayout.setVisibility(View.GONE);
		}
	}

	private void fillColors() {
		if (!CommonUtils.isEmpty3(colors)) {
			colorLayout.setVisibility(View.VISIBLE);
			boolean odd = false;
			// Colors are laid out two per row. For example, 5 colors give 3 rows, and the last row
			// has only a left cell.
			if(colors.size() % 2 == 1) {
				odd = true;
			}
			int max = odd ? colors.size() / 2 + 1: colors.size() / 2;
			for (int i = 0; i < max; i++) {
				View view = inflater.inflate(R.layout.item_color, null);
				SITextView leftText = (SITextView) view.findViewById(R.id.ic_left);
				SITextView rightText = (SITextView) view.findViewById(R.id.ic_right);
				if(odd && i == max - 1) {
					rightText.setVisibility(View.GONE);
					leftText.setText(colors.get(i * 2));
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftText.getLayoutParams();
					// The single last cell drops its right margin. The params object is changed in
					// place, without calling setLayoutParams.
					lp.rightMargin = 0;
					leftText.setOnClickListener(new ColorOptionListener(colors.get(i * 2)));
					
					optionViews.put(colors.get(i * 2), leftText);
				} else {
					leftText.setText(colors.get(i * 2));
					rightText.setText(colors.get(i * 2 + 1));
					leftText.setOnClickListener(new ColorOptionListener(colors.get(i * 2)));
					rightText.setOnClickListener(new ColorOptionListener(colors.get(i * 2 + 1)));
					
					optionViews.put(colors.get(i * 2), leftText);
					optionViews.put(colors.get(i * 2 + 1), rightText);
				}
				
				colorContainer.addView(view);
			}
		} else {
			colorLayout.setVisibility(View.GONE);
		}
	}
	
	private void fillSizes() {
		if (!CommonUtils.isEmpty3(sizes)) {
			sizeLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < sizes.size(); i++) {
				View view = inflater.inflate(R.layout.item_size, null);
				SITextView text = (SITextView) view.findViewById(R.id.is_size);
				text.setText(sizes.get(i));
				sizeContainer.addView(view);
				text.setOnClickListener(new SizeOptionListener(sizes.get(i)));
				optionViews.put(sizes.get(i), text);
			}
		} else {
			sizeLayout.setVisibility(View.GONE);
		}
	}
	
	class SizeOptionListener implements OnClickListener {
		
		private String size = "";

		public SizeOptionListener(String size) {
			super();
			this.size = size;
		}

		@Override
		public void onClick(View v) {
			// Clears every other option in this group first, so at most one stays selected.
			// Clicking the selected option again deselects it.
			clearSiblingSelection(sizeContainer, v);
			if(v.isSelected()) {
				v.setSelected(false);
				// 尺寸名
				selectedSize = "";
		        selectedValues[2] = "";
				deselectAttr("size");
			} else {
				v.setSelected(true);
				// 尺寸名
				selectedSize = this.size;
				selectedValues[2] = this.size;
				// Replaces any earlier size in selectedAttrs rather than adding a second one.
				selectAttr("size", this.size);
			}
			// 刷新选项状态
			refreshOptionStates();
		}
	}
	
	/**
	 * 颜色选择监听器
	 * 
	 * 
	 */
	class ColorOptionListener implements OnClickListener {

		private String color = "";

		public ColorOptionListener(String color) {
			super();
			this.color = color;
		}

		@Override
		public void onClick(View v) {
			clearSiblingSelection(colorContainer, v);
			if(v.isSelected()) {
				v.setSelected(false);
				// 颜色名
				selectedColor = "";
		        selectedValues[1] = "";
				deselectAttr("color");
			} else {
				v.setSelected(true);
				// 颜色名
				selectedColor = this.color;
		        selectedValues[1] = this.color;
				selectAttr("color", this.color);
			}
			// 刷新选项状态
			refreshOptionStates();
		}
	}

	class FormatOptionListener implements OnClickListener {

		private String format = "";

		public FormatOptionListener(String format) {
			super();
			this.format = format;
		}

		@Override
		public void onClick(View v) {
			clearSiblingSelection(normContainer, v);
			if(v.isSelected()) {
				v.setSelected(false);
				// 规格名
				selectedFormat = "";
		        selectedValues[0] = "";
				deselectAttr("format");
			} else {
				v.setSelected(true);
				// 规格名
				selectedFormat = this.format;
		        selectedValues[0] = this.format;
				selectAttr("format", this.format);
			}
			// 刷新选项状态
			refreshOptionStates();
		}
	}

	private void bindProductInfo() {
		if (goods instanceof OverFlowCombo) {
			// Combo goods use their own image URL. Other goods use the first picture, or an empty
			// URL if they have none.
			ImageLoader.getInstance().displayImage(goods.getImageUrl(), productImage);
		} else if (goods.getPics() != null && goods.getPics().size() > 0) {
			ImageLoader.getInstance().displayImage((String) goods.getPics().get(0), productImage);
		} else {
			ImageLoader.getInstance().displayImage("", productImage);
		}
		if(!CommonUtils.isEmpty3(goods.getGoodsName())) {
			nameText.setText(goods.getGoodsName());
		} else {
			nameText.setText(goods.getDetail());
		}
		// 显示价格
		prices = CommonUtils.getPriceInfo(goods);
		// Uses prices[1] or prices[0] as pickPrice chooses. This requires getPriceInfo to return
		// at least two entries.
		priceText.setText("￥" + CommonUtils.pickPrice(prices[1], prices[0], null));
		countText.setText(String.valueOf(count));
	}
	
	/**
	 * Keys are format+color+size joined with no separator, so different combinations can produce
	 * the same key. The later product overwrites the earlier one.
	 */
	private void buildProductMap() {
		if(goods != null) {
			List<ProductInfo> piList = goods.getGoodsList();
			if(piList != null) {
				for(ProductInfo pi : piList) {
					productMap.put(buildKey(pi), pi);
				}
			}
		}
	}
	
	/**
	 * As a side effect, collects the distinct formats, colors and sizes in first-seen order. A
	 * list stays null if no product has that attribute.
	 */
	private String buildKey(ProductInfo pi) {
		String key = "";
		if(!CommonUtils.isEmpty3(pi.getFormat())) {
			if(formats == null) {
				formats = new ArrayList<String>();
			}
			if(!formats.contains(pi.getFormat())) {
				formats.add(pi.getFormat());
			}
			key += pi.getFormat();
		}
		if(!CommonUtils.isEmpty3(pi.getColor())) {
			if(colors == null) {
				colors = new ArrayList<String>();
			}
			if(!colors.contains(pi.getColor())) {
				colors.add(pi.getColor());
			}
			key += pi.getColor();
		}
		if(!CommonUtils.isEmpty3(pi.getSize())) {
			if(sizes == null) {
				sizes = new ArrayList<String>();
			}
			if(!sizes.contains(pi.getSize())) {
				sizes.add(pi.getSize());
			}
			key += pi.getSize();
		}
		return key;
	}

	public void show() {
		popupWindow.setAnimStyle(R.style.anim_popup);
		popupWindow.showAtLocation(popupWindow.getContentView(),
				Gravity.BOTTOM, 0, 0);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		if (this.popupWindow != null) {
			popupWindow.setOnDismissListener(onDismissListener);
		}
	}

	@Override
	public void onClick(View v) {
		ProductInfo pi = null;
		switch (v.getId()) {
		case R.id.pwasc_close://关闭
			dismiss();
			break;
		case R.id.pwasc_reduce://减少
			pi = productMap.get((selectedFormat == null ? "" : selectedFormat) + (selectedColor == null ? "" : selectedColor) + (selectedSize == null ? "" : selectedSize));
			if(pi == null) {
				// With no matching product, count is kept at a minimum of 1 and only shown.
				count--;
				if (count < 1) {
					count = 1;
				}
			} else {
				if(count <= 1) {
					count = 1;
				} else {
					count--;
				}
				// Writes the quantity into the shared ProductInfo, so it carries over if the same
				// combination is selected again.
				pi.setBuyNum(count);
			}
			countText.setText(String.valueOf(count));
			break;
		case R.id.pwasc_plus://添加
			pi = productMap.get((selectedFormat == null ? "" : selectedFormat) + (selectedColor == null ? "" : selectedColor) + (selectedSize == null ? "" : selectedSize));
			if(pi == null) {
				// There is no upper bound on count here.
				count++;
			} else {
				count++;
				pi.setBuyNum(count);
			}
			countText.setText(String.valueOf(count));
			break;
		case R.id.pwasc_ensure:// 确定
			// With no listener set, the confirm button does nothing, not even show a toast.
			if (cartListener != null) {
				pi = productMap.get((selectedFormat == null ? "" : selectedFormat)
						+ (selectedColor == null ? "" : selectedColor)
						+ (selectedSize == null ? "" : selectedSize));
				// Quantity is checked before the product match.
				if(count <= 0 ) {
					CommonUtils.showShortToast(popupWindow.getContext(),
							"请选择购买数量");
					break;
				}
				if(pi == null) {
					CommonUtils.showShortToast(popupWindow.getContext(),
							"请选择");
					break;
				}
				// The count shown, which plus and minus have not written yet when left at 1.
				pi.setBuyNum(count);
				cartListener.onAddToCart(pi);
				dismiss();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 加入购物车
	 * 
	 */
	public interface CartListener {
		public void onAddToCart(ProductInfo productInfo);
	}

	/**
	 * 清除除指定视图外的邻居View的选择状态
	 * 
	 * @param v
	 *            ViewGroup
	 * @param view
	 *            需保持选择状态的视图
	 */
	private void clearSiblingSelection(ViewGroup v, View view) {
		if (v != null) {
			for (int i = 0; i < v.getChildCount(); i++) {
				// Recurses into nested groups, because each option sits inside its own inflated
				// item layout.
				if (v.getChildAt(i) instanceof ViewGroup) {
					clearSiblingSelection((ViewGroup) v.getChildAt(i), view);
				} else {
					if (view != v.getChildAt(i)) {
						v.getChildAt(i).setSelected(false);
					}
				}
			}
		}
	}

	private void selectAttr(String type, String value) {
		SelectedAttr attr = findAttr(type);
		if(attr != null) {
			// The attribute is moved to the end, so the list keeps the order of the most recent
			// selections.
			selectedAttrs.remove(attr);
			attr.setValue(value);
			selectedAttrs.add(attr);
		} else {
			attr = new SelectedAttr(type, value);
			selectedAttrs.add(attr);
		}
	}

	private void deselectAttr(String type) {
		// 先清除
		SelectedAttr attr = findAttr(type);
		if(attr != null) {
			selectedAttrs.remove(attr);
		}
	}
	
	private SelectedAttr findAttr(String type) {
		// 先查找
		SelectedAttr find = null;
		for(SelectedAttr attr : selectedAttrs) {
			if(type.equals(attr.getType())) {
				find = attr;
				break;
			}
		}
		return find;
	}
	
	/**
	 * 已选属性
	 * 
	 */
	public class SelectedAttr {
		
		public SelectedAttr(String type, String value) {
			super();
			this.type = type;
			this.value = value;
		}
		
		private String type = "";
		private String value = "";
		
		public String getType() {
			return type;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}

}
