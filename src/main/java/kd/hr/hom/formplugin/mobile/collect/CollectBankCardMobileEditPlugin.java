/*
 * Handles bank-card images uploaded on a mobile onboarding form, running OCR, an AI collector, or
 * both on the picture. upload shows a loading mask and stores the first file's url in the page
 * cache. It also puts the full url array into a static in-process map under a key kept in the page
 * cache, then schedules a client callback named bankcard_ocr. clientCallBack takes the urls back
 * out and prunes stale entries. It then fills bankcardnum from OCR, passes the urls to the AI
 * collector and hides the mask. afterRemove drops the AI cache entries of removed files.
 */
package kd.hr.hom.formplugin.mobile.collect;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.common.entity.ocr.AlgoResultData;
import kd.hr.hom.formplugin.common.OcrToBusinessUtils;
import kd.sdk.hr.hom.common.utils.CertAgentRecognitionUtils;

/**
 * 名称：CollectBankCardMobileEditPlugin
 * 描述：入职填写-银行卡信息编辑界面
 */
public final class CollectBankCardMobileEditPlugin extends AbstractMobFormPlugin implements UploadListener {

	private static final Log LOG = LogFactory.getLog(CollectBankCardMobileEditPlugin.class);
	/**
	 * Page cache key whose value is the key into OCR_DATA_CACHE, so only a short string is kept
	 * per page.
	 */
	private static final String PAGE_CACHE_OCR_CACHE_KEY = "bankcard_ocr_cacheKey";

	// 进程内OCR缓存
	private static final ConcurrentHashMap<String, Object[]> OCR_DATA_CACHE = new ConcurrentHashMap<>();
	// 60秒过期
	private static final long OCR_CACHE_TTL_MS = 60 * 1000L;

	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		boolean enableOCR = OcrToBusinessUtils.getEnableOCR(this.getView());
		// The OCR tip is hidden when OCR is off or the form is opened read-only.
		if (!enableOCR || OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
			this.getView().setVisible(false, "ocrtip");
		}
		// 增加面板是否展示判断
		if (CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView())) {
			// This only ever shows the panel; nothing here hides it again.
			this.getView().setVisible(true, "tipsflex");
		}
	}

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
		if (attachmentPanel != null) {
			attachmentPanel.addUploadListener(this);
		}
	}

	@Override
	public void upload(UploadEvent evt) {
		Control source = (Control) evt.getSource();
		String key = source.getKey();

		if (HRStringUtils.equals(key, "attachmentpanel")) {
			// Either feature is enough to start recognition; with both off the upload is not
			// processed here.
			if (OcrToBusinessUtils.getEnableOCR(this.getView())
					|| CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView())) {

				LocaleString tips = CertAgentRecognitionUtils.getTips(
						CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView()),
						OcrToBusinessUtils.getEnableOCR(this.getView()));
				// The mask stays up until clientCallBack hides it.
				this.getView().showLoading(tips, 0, false);

				Object[] urls = evt.getUrls();
				// Only the first file's url is used for OCR; each element of the array is expected
				// to be a LinkedHashMap with a "url" entry.
				String url = (String) ((LinkedHashMap<?, ?>) urls[0]).get("url");
				getView().getPageCache().put("ocrUrl", url);

				// 把OCR回调需要的urls存到OCR_DATA_CACHE，pageCache中只存缓存key
				String cacheKey = buildOcrCacheKey();
				// Each value pairs the urls array with the time it was stored, which
				// cleanExpiredOcrCache reads as element 1. The map is static, so every form
				// instance in the process shares it.
				OCR_DATA_CACHE.put(cacheKey, new Object[] { urls, System.currentTimeMillis() });
				getView().getPageCache().put(PAGE_CACHE_OCR_CACHE_KEY, cacheKey);

				// The recognition runs in clientCallBack after a client round trip, so the loading
				// mask reaches the client first.
				this.getView().addClientCallBack("bankcard_ocr", 0);
			}
		}
	}

	@Override
	public void clientCallBack(ClientCallBackEvent e) {
		super.clientCallBack(e);
		if ("bankcard_ocr".equals(e.getName())) {
			// 按pageCache中的缓存key从OCR_DATA_CACHE中取出urls
			Object[] cachedUrls = null;
			String cacheKey = getPageCache().get(PAGE_CACHE_OCR_CACHE_KEY);

			if (!HRStringUtils.isEmpty(cacheKey)) {
				// Removing the entry means each stored array is used once; if it was already
				// pruned, cachedUrls stays null and null is passed to the AI step.
				Object[] cacheData = OCR_DATA_CACHE.remove(cacheKey);
				if (cacheData != null) {
					cachedUrls = (Object[]) cacheData[0];
				}
				getPageCache().remove(PAGE_CACHE_OCR_CACHE_KEY);
			}

			// 顺带清理过期缓存
			cleanExpiredOcrCache();

			// OCR uses the single url kept in the page cache, not the array from OCR_DATA_CACHE.
			String url = this.getView().getPageCache().get("ocrUrl");
			if (OcrToBusinessUtils.getEnableOCR(this.getView())) {
				this.setBankOcr(url);
			}
			if (CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView())) {
				CertAgentRecognitionUtils.dealAIDetectInfoAttachmentFlex(cachedUrls, this.getView(), "bankCard");
			}
			// setBankOcr catches its own exceptions, so an OCR failure still reaches this line and
			// the mask is hidden.
			this.getView().hideLoading(false);
		}
	}

	@Override
	public void afterRemove(UploadEvent evt) {
		Object[] urls = evt.getUrls();
		// Each removed entry is expected to be a LinkedHashMap with a "uid" entry.
		List<String> urlList = Arrays.stream(urls)
				.map(urlObj -> (String) ((LinkedHashMap<?, ?>) urlObj).get("uid"))
				.collect(Collectors.toList());
		CertAgentRecognitionUtils.removeCacheMapByUid(this.getView(), urlList, true);
	}

	private String buildOcrCacheKey() {
		// Page id plus current milliseconds, for example "p1" at time 1000 gives "p1_1000".
		return getView().getPageId() + "_" + System.currentTimeMillis();
	}

	private static void cleanExpiredOcrCache() {
		long now = System.currentTimeMillis();
		// An entry stored at 1000 and checked at 62000 is 61000 ms old, over 60000, and is
		// removed; entries without a Long time at element 1 are removed too.
		OCR_DATA_CACHE.entrySet().removeIf(entry -> {
			Object[] data = entry.getValue();
			if (data == null || data.length < 2 || !(data[1] instanceof Long)) {
				return true;
			}
			return now - (Long) data[1] > OCR_CACHE_TTL_MS;
		});
	}

	private void setBankOcr(String newValStr) {
		try {
			AlgoResultData resData = IHomToCvpAppService.getInstance()
					.distinguishOcrImage("hcf_canbankcard", "OPM-BankCard", newValStr);
			LOG.info("===resData.errorCode:{}===", resData.getErrorCode());
			LOG.info("===resData.description:{}==", resData.getDescription());
			// Any nonzero error code shows the service's description, or a generic message if it
			// is empty, and stops before touching the model.
			if (resData.getErrorCode() != 0) {
				if (HRStringUtils.isEmpty(resData.getDescription())) {
					this.getView().showTipNotification(ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。",
							"CollectBankCardMobileEditPlugin_1", "hr-hom-formplugin", new Object[0]));
				} else {
					this.getView().showTipNotification(resData.getDescription());
				}
				return;
			}

			if (resData.getData() != null) {
				JSONObject obj = (JSONObject) resData.getData();
				if (!HRStringUtils.isEmpty(obj.getString("cardNo"))) {
					this.getView().showSuccessNotification(ResManager.loadKDString("银行卡内容识别成功。",
							"CollectBankCardMobileEditPlugin_2", "hr-hom-formplugin", new Object[0]));
					// The recognised number is written only when bankcardnum is empty, so a number
					// already entered is never overwritten, although the success message still
					// shows.
					if (HRStringUtils.isEmpty(this.getModel().getDataEntity().getString("bankcardnum"))) {
						// For example "6222 0000 1111" becomes "622200001111".
						String cardNo = obj.getString("cardNo").replaceAll(" ", ""); // 去掉字符串中的空格
						this.getModel().setValue("bankcardnum", cardNo);
					}
				} else {
					this.getView().showTipNotification(ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。",
							"CollectBankCardMobileEditPlugin_1", "hr-hom-formplugin", new Object[0]));
				}
			} else {
				this.getView().showTipNotification(ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。",
						"CollectBankCardMobileEditPlugin_1", "hr-hom-formplugin", new Object[0]));
			}
		} catch (Exception exp) {
			// Any exception from the service or the JSONObject cast is logged and shown as a
			// failure tip instead of propagating, so clientCallBack can still hide the mask.
			LOG.error("===ocr bankcard err ===", exp);
			this.getView().showTipNotification(ResManager.loadKDString("OCR识别银行卡号失败。",
					"CollectBankCardMobileEditPlugin_3", "hr-hom-formplugin", new Object[0]));
		}
	}
}
