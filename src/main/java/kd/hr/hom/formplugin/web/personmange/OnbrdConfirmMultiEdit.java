/*
 * Backs the batch onboarding-confirmation page. It loads the bills whose ids arrive in the show
 * parameter "fitIds" and fills one entry row per bill, with a per-row validation message. It keeps
 * counter labels (total, not fit, wrong date, invalid department or position) in step as dates
 * change and rows are deleted. On confirm it re-reads the database and checks for changed dates
 * and for empty or duplicate employee numbers. It then writes the page's employee numbers back,
 * returns the rows to the parent view and closes. Generated numbers left unused are returned
 * through GenerateNumberUtil.recycleNumber, steered by the page-cache keys "deletenum" and
 * "notneedrecyclenum".
 */
package kd.hr.hom.formplugin.web.personmange;

import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.impl.rule.OnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.rule.IOnbrdCommonValidator;
import kd.hr.hom.business.application.service.rule.IOnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.utils.GenerateNumberUtil;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.HomCommonWrapper;
import kd.hr.hom.formplugin.common.PermissionHelper;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 入职确认单据批量编辑页面
 */
public final class OnbrdConfirmMultiEdit extends HRDataBaseEdit {
	/**
	 * Written to only when building the export file throws an IOException.
	 */
	private static final Log LOG = LogFactory.getLog(OnbrdConfirmMultiEdit.class);
	/** 总人数标签 */
	private static final String LBL_TOTALNUM = "totalnum";
	/** 不符合入职条件人数标签 */
	private static final String LBL_NOFITNUM = "nofitnum";
	/** 入职日期有误人数标签 */
	private static final String LBL_DATEINVALIDNUM = "dateinvalidnum";
	/**
	 * Text label shown beside the wrong-date count; updateLabel hides it together with that count
	 * when the count is zero.
	 */
	private static final String LBL_TXT_INVALID_DATE = "lbltxt_invaliddate";
	/** 部门失效人数标签 */
	private static final String LBL_DEPARTMENTINVALIDNUM = "departmentinvalidnum";
	/**
	 * Text label paired with the department count and hidden with it.
	 */
	private static final String LBL_TXT_INVALID_DEPARTMENT = "lbltxt_invaliddepartment";
	/** 业务实体失效人数标签 */
	private static final String LBL_BUSINESSINVALIDNUM = "businessinvalidnum";
	/**
	 * Text label paired with the business count; updateLabel always hides this pair.
	 */
	private static final String LBL_TXT_INVALID_USINESS = "lbltxt_invalidbusiness";
	/** 岗位失效人数标签 */
	private static final String LBL_POSITIONINVALIDNUM = "positioninvalidnum";
	/**
	 * Text label paired with the position count and hidden with it.
	 */
	private static final String LBL_TXT_INVALID_POSITION = "lbltxt_invalidposition";

	/** 确认入职按钮 */
	private static final String BTN_CONFIRM = "btn_confirm";
	/** 入职人员信息分录 */
	private static final String ENTRY_ENTITY = "entryentity";
	/** 导出Excel按钮 */
	private static final String EXPORT_EXCEL = "exportexcel";
	/**
	 * Entry field holding each row's validation result text; the export uses the same key for its
	 * last column.
	 */
	private static final String CHECK_MESSAGE = "checkmessage";
	/** 确认入职界面查询字段 */
	public static final String SELECT_PROPERTIES = "id,ba_em_name,candidate,resumeno,ba_em_empnumber,"
			+ "certificatetype.name,certificatenumber,b_effectivedate,iseligibleonboard,ba_e_laborreltype,org";

	/**
	 * 打开确认入职界面，初始化分录信息，并显示列表提示信息
	 */
	@Override
	public void beforeBindData(EventObject eventObject) {
		// Rows are built first, and the labels are then counted from the same loaded bills. The
		// not-fit count is not derived here: it is taken as passed in by the opener.
		super.beforeBindData(eventObject);
		DynamicObject[] dynamicObjects = getOnbrdPersonInfo();
		initEntry(dynamicObjects);
		// 读取不符合入职条件人数
		int nofitnum = (Integer) getView().getFormShowParameter().getCustomParam(LBL_NOFITNUM);
		Label nofitNumLabel = getView().getControl(LBL_NOFITNUM);
		nofitNumLabel.setText(String.valueOf(nofitnum));
		updateLabel(dynamicObjects);
		// 设置生效日期不能超过当前日期
		initScopeForEffectDateControl();
	}

	/**
	 * Loads only the columns in SELECT_PROPERTIES for the ids passed as "fitIds".
	 * validateDataWithDB and the row builder both depend on that same id list.
	 */
	private DynamicObject[] getOnbrdPersonInfo() {
		List<Object> fitIds = (List<Object>) getView().getFormShowParameter().getCustomParam("fitIds");
		QFilter idFilter = new QFilter("id", "in", fitIds);
		return IOnbrdBillDomainService.getInstance().findOnbrdBills(SELECT_PROPERTIES, new QFilter[]{idFilter});
	}

	/**
	 * Caps the entry date at today, so the picker cannot choose a future date. Validation still
	 * counts any date other than today as wrong.
	 */
	private void initScopeForEffectDateControl() {
		DateEdit effectDateEdit = getView().getControl("b_effectivedate");
		effectDateEdit.setMaxDate(new Date());
	}

	/**
	 * Without these registrations the confirm and export buttons would never reach click.
	 */
	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		this.addClickListeners(BTN_CONFIRM);
		this.addClickListeners(EXPORT_EXCEL);
	}

	/**
	 * Confirm runs only when the permission check returns false and every check in
	 * validateDataWithDB passes. Export has no such gate.
	 */
	@Override
	public void click(EventObject evt) {
		if (evt.getSource() instanceof Control) {
			Control control = (Control) evt.getSource();
			switch (control.getKey()) {
				case BTN_CONFIRM:
					// 权限校验
					if (PermissionHelper.getParentViewPerm(getView())) {
						return;
					}
					// 二次校验
					// 先校验数据是否存在改变，若改变给出提示
					if (validateDataWithDB()) {
						doConfirm();
					}
					break;
				case EXPORT_EXCEL:
					exportExcel();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Compares each row with a fresh database read and collects names into three groups. The
	 * groups are: the stored date is missing or a day later than the page date (cannot confirm);
	 * the stored date is earlier (confirm again); the number is empty. Any hit makes the result
	 * false. Every group and both number checks are still evaluated, so the user sees all problems
	 * in one pass rather than one at a time.
	 */
	private boolean validateDataWithDB() {
		boolean flag = true;
		// 首先根据已有字段，批量载入单据最新的状态
		List<Object> fitIds = (List<Object>) getView().getFormShowParameter().getCustomParam("fitIds");
		QFilter idFilter = new QFilter("id", "in", fitIds);
		String peoperties = new StringBuilder("b_effectivedate").append(',')
				.append("ba_em_name").toString();
		DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance().findOnbrdBills(peoperties,
				new QFilter[]{idFilter});
		// On a repeated id the later bill wins. Rows are then matched to the database by id, not
		// by position.
		Map<Long, DynamicObject> onbrdBillMap = Stream.of(onbrdBills)
				.collect(Collectors.toMap(onbrdBill -> onbrdBill.getLong("id"), onbrdBill -> onbrdBill, (olValue, newValue) -> newValue));
		StringBuilder nameUnEnable = new StringBuilder();
		StringBuilder nameEnable = new StringBuilder();
		StringBuilder numberEmpty = new StringBuilder();

		DynamicObjectCollection dys = this.getModel().getEntryEntity(ENTRY_ENTITY);
		for (DynamicObject onbrdBillFromPage : dys) {
			DynamicObject onbrdBillFromDB = onbrdBillMap.get(onbrdBillFromPage.getLong("id"));
			if (onbrdBillFromDB == null) {
				getView().showTipNotification(ResManager.loadKDString(
						"单据已不存在，请刷新页面。", "OnbrdConfirmMultiEdit_12", "hr-hom-formplugin",
						new Object[0]));
				return false;
			}
			Date effectDateFromPage = onbrdBillFromPage.getDate("b_effectivedate");
			Date effectDateFromDB = onbrdBillFromDB.getDate("b_effectivedate");
			// Both dates are truncated to the day, so a time-of-day difference alone never blocks
			// confirmation. For example, a stored date one day after the page date falls into the
			// cannot-confirm group.
			if (effectDateFromDB == null || HRDateTimeUtils.dayAfter(HRDateTimeUtils.truncateDate(effectDateFromDB),
					HRDateTimeUtils.truncateDate(effectDateFromPage))) {
				// 数据库中的入职日期为空或晚于界面入职日期，不能确认
				nameUnEnable.append(onbrdBillFromDB.getString("ba_em_name")).append('，');
				flag = false;
			} else if (HRDateTimeUtils.dayBefore(HRDateTimeUtils.truncateDate(effectDateFromDB),
					HRDateTimeUtils.truncateDate(effectDateFromPage))) {
				// 数据库中的入职日期早于界面入职日期，需再次确认
				nameEnable.append(onbrdBillFromDB.getString("ba_em_name")).append('，');
				flag = false;
			}
			// 判断工号是否为空，为空不能确认
			String number = onbrdBillFromPage.getString("ba_em_empnumber");
			if (HRStringUtils.isEmpty(number)) {
				numberEmpty.append(onbrdBillFromDB.getString("ba_em_name")).append('，');
				flag = false;
			}
		}

		// The substring drops the trailing full-width comma appended after each name. For example,
		// "A，B，" becomes "A，B".
		if (HRStringUtils.isNotEmpty(nameUnEnable.toString())) {
			getView()
					.showTipNotification(
							String.format(
									ResManager.loadKDString(
											"%s的入职日期已被修改，暂不可确认入职。", "OnbrdConfirmMultiEdit_8", "hr-hom-formplugin",
											new Object[0]),
									nameUnEnable.substring(0, nameUnEnable.length() - 1)));
		}
		if (HRStringUtils.isNotEmpty(nameEnable.toString())) {
			getView()
					.showTipNotification(
							String.format(
									ResManager.loadKDString(
											"%s的入职日期已被修改，请再次确认。", "OnbrdConfirmMultiEdit_9", "hr-hom-formplugin",
											new Object[0]),
									nameEnable.substring(0, nameEnable.length() - 1)));
		}

		if (HRStringUtils.isNotEmpty(numberEmpty.toString())) {
			getView()
					.showTipNotification(
							String.format(
									ResManager.loadKDString(
											"%s的工号为空，暂不可确认入职。", "OnbrdConfirmMultiEdit_10", "hr-hom-formplugin",
											new Object[0]),
									numberEmpty.substring(0, numberEmpty.length() - 1)));
		}

		// 校验工号是否重复 并校验工号在数据库是否已存在
		if (!checkEntityNum()) {
			flag = false;
		}
		// Both number checks always run, even when an earlier check already set the flag false.
		// Each one posts its own notification.
		if (!checkBatchNumberForDb()) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 关闭确认入职界面，返回已确认数据到入职登记单据分录
	 */
	private void doConfirm() {
		// The order matters. Numbers are saved before the rows go back to the parent, and the
		// cache flag is set before close so that pageRelease skips recycling for a confirmed page.
		IFormView formView = getView();
		DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(ENTRY_ENTITY);
		// 将生成的工号保存数据库
		updateGenNumberToDb(dynamicObjectCollection);
		// 销毁设置成不用重置号码
		formView.returnDataToParent(dynamicObjectCollection);
		getPageCache().put("notneedrecyclenum", "1");
		formView.close();
	}

	/**
	 * Reconciles numbers cached as generated with the page and the database. It returns early when
	 * either cache entry is empty or no bill can be loaded. The term cache is a JSON list of maps,
	 * each carrying "id" and "ba_em_empnumber".
	 */
	private void updateGenNumberToDb(DynamicObjectCollection dynamicObjectCollection) {
		String genTerm = getPageCache().get("cacheautogennumberterm");
		String genAutoNumber = getPageCache().get("cacheautogennumber");
		List<Map<String, Object>> termList = HRStringUtils.isNotEmpty(genTerm)
				? SerializationUtils.fromJsonString(genTerm, List.class) : new ArrayList<>();
		if (CollectionUtils.isEmpty(termList) || HRStringUtils.isEmpty(genAutoNumber)) {
			return;
		}

		// Entries are looked up below with String.valueOf(billId), so the cached "id" values must
		// be strings for a match. On a duplicate id the first entry is kept.
		Map<Object, Map<String, Object>> numberToTermMap = termList.stream().collect(Collectors
				.toMap(tmp -> tmp.get("id"), tmp -> tmp, (k1, k2) -> k1));

		List<Long> pkIds = dynamicObjectCollection.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
		QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", pkIds)};
		DynamicObject[] billDys = IOnbrdBillDomainService.getInstance().loadOnbrdBills(qFilters);
		if (HRArrayUtils.isEmpty(billDys)) {
			return;
		}
		// 需要放入废弃号池的号码(页面提交时编辑掉的号码)
		Set<String> recNumbers = new HashSet<>(16);
		// 保存弹框后,修改了工号,所以还原比对应该以页面为基准,key:单据id,value:单据
		Map<Long, DynamicObject> pageDyMap = dynamicObjectCollection.stream().collect(Collectors.toMap(
				dy -> dy.getLong("id"), dy -> dy, (k1, k2) -> k1));
		// 判断是否需要更新num
		boolean needSave = false;
		// Case example: a number was generated, the database number is empty and the user edited
		// the number. The generated value is recycled and the edited page value is stored. If the
		// database already holds a number, the generated one is recycled and that bill is left
		// unchanged. Bills with no cached entry simply receive the page number.
		for (DynamicObject dy : billDys) {
			long billId = dy.getLong("id");
			DynamicObject pageDy = pageDyMap.get(billId);

			if (pageDy != null) {
				String dbNumber = dy.getString("ba_em_empnumber");
				String pageNumber = pageDy.getString("ba_em_empnumber");
				// 生成工号的缓存 key：单据id
				Map<String, Object> genNumberMap = numberToTermMap.get(String.valueOf(billId));
				if (HRMapUtils.isNotEmpty(genNumberMap)) {
					// 生成过工号
					String genNumber = (String) genNumberMap.get("ba_em_empnumber");
					if (!HRStringUtils.isNotEmpty(dbNumber)) {
						// data中工号为空
						if (!HRStringUtils.equals(genNumber, pageNumber)) {
							// 工号被修改，放入废弃号池
							recNumbers.add(genNumber);
						}
					} else {
						// 数据库已有工号，生成的工号放入废弃号池，不更新该单据
						recNumbers.add(genNumber);
						continue;
					}
				}
				// 更新页面数据到data
				dy.set("ba_em_empnumber", pageNumber);
				needSave = true;
			}
		}

		// 保存
		if (needSave) {
			// Saves every loaded bill in one call once any bill has changed, including bills
			// skipped by the loop.
			IOnbrdBillDomainService.getInstance().saveOnbrdBillInfos(billDys);
		}

		if (CollectionUtils.isNotEmpty(recNumbers)) {
			// 还原号码
			GenerateNumberUtil.recycleNumber(getView(), recNumbers);
		}
	}

	/**
	 * Runs when the page is released. Unless confirm set the flag, it asks GenerateNumberUtil to
	 * recycle, passing null rather than a specific number set.
	 */
	@Override
	public void pageRelease(EventObject e) {
		super.pageRelease(e);
		String confirmOk = getPageCache().get("notneedrecyclenum");
		if ("1".equals(confirmOk)) {
			// 不需要还原
			return;
		}
		GenerateNumberUtil.recycleNumber(getView(), null);
	}

	/**
	 * 值改变时，根据已填入职登记单信息重新生成该单据待执行校验的对象，重新进行校验，返回新的校验信息
	 *
	 * @param propertyChangedArgs 事件参数
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
		// Only the first change item is used. A date change re-validates just that row, then
		// recounts the labels over every row in the entry. A non-empty number change first checks
		// for duplicates on the page. Only if that passes does it query the database, so at most
		// one duplicate notice appears per edit.
		String propertyName = propertyChangedArgs.getProperty().getName();
		if ("b_effectivedate".equals(propertyName)) {
			ChangeData[] changeDatas = propertyChangedArgs.getChangeSet();
			if (!HRArrayUtils.isEmpty(changeDatas)) {
				int rowIndex = changeDatas[0].getRowIndex();
				DynamicObject simpleInfo = changeDatas[0].getDataEntity();
				IOnbrdConfirmValidatorService onbrdConfirmValidatorService = new OnbrdConfirmValidatorService();
				Set<Long> onbrdBillIdSet = ImmutableSet.of(simpleInfo.getLong("id"));
				DynamicObject onbrdBillInfoForCheck = onbrdConfirmValidatorService.getOnbrdBillForCheckValid(onbrdBillIdSet)[0];
				onbrdConfirmValidatorService.takeConfirmPageInfoToTargetObject(simpleInfo, onbrdBillInfoForCheck);
				getModel().setValue(CHECK_MESSAGE, onbrdConfirmValidatorService.checkOnbrdBillInfo(onbrdBillInfoForCheck),
						rowIndex);
				// 更新数量
				DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(ENTRY_ENTITY);
				this.updateLabel(dynamicObjectCollection
						.toArray(new DynamicObject[dynamicObjectCollection.size()]));
			}
		} else if ("ba_em_empnumber".equals(propertyName)) {
			// 工号变更验证
			ChangeData change = propertyChangedArgs.getChangeSet()[0];
			String newNo = (String) change.getNewValue();
			DynamicObject entryDy = change.getDataEntity();
			// 查重处理
			if (HRStringUtils.isNotEmpty(newNo)) {
				// 验证与页面是否存在重复工号
				if (checkEntityNum()) {
					// 验证与数据库是否存在重复工号
					checkNumberForDb(entryDy);
				}
			}
		}
	}

	/**
	 * 验证数据库工号重复性
	 * 执行数据库查询
	 *
	 * @param entryDy entryDy
	 */
	private void checkNumberForDb(DynamicObject entryDy) {
		// The page number is written onto the freshly loaded bill only so the validators see it.
		// Nothing is saved here.
		String pageNumber = entryDy.getString("ba_em_empnumber");
		if (HRStringUtils.isEmpty(pageNumber)) {
			// 工号为空时不校验
			return;
		}
		long pkId = entryDy.getLong("id");
		QFilter[] qFilters = new QFilter[]{new QFilter("id", "=", pkId)};
		DynamicObject[] billDys = IOnbrdBillDomainService.getInstance().loadOnbrdBills(qFilters);
		if (HRArrayUtils.isEmpty(billDys)) {
			getView()
					.showTipNotification(
							ResManager.loadKDString(
									"单据已不存在，请刷新页面。", "OnbrdConfirmMultiEdit_12", "hr-hom-formplugin",
									new Object[0]));
			return;
		}
		DynamicObject billDy = billDys[0];
		billDy.set("ba_em_empnumber", pageNumber);
		Set<String> numList = checkDataBase(new ArrayList<>(Collections.singletonList(billDy)));

		if (CollectionUtil.isNotEmpty(numList)) {
			// Set.toString gives "[A, B]". The substring strips the brackets, leaving "A, B" for
			// the message.
			String msg = numList.toString();
			getView().showTipNotification(ResManager.loadKDString(
					"{0}的工号已重复，请调整。", "OnbrdConfirmMultiEdit_11", "hr-hom-formplugin",
					new Object[]{msg.substring(1, msg.length() - 1)}));
		}
	}

	/**
	 * Runs the database number check for all rows at once. An empty entry fails with its own
	 * message. Rows with no number, or whose bill no longer loads, are skipped here, because
	 * validateDataWithDB reports empty numbers separately.
	 */
	private boolean checkBatchNumberForDb() {
		DynamicObjectCollection entryDyCol = this.getView().getModel().getEntryEntity(ENTRY_ENTITY);
		if (CollectionUtils.isEmpty(entryDyCol)) {
			getView()
					.showTipNotification(
							ResManager.loadKDString(
									"批量确认入职数据为空，请确认。", "OnbrdConfirmMultiEdit_13", "hr-hom-formplugin",
									new Object[0]));
			return false;
		}
		List<Long> pkIds = entryDyCol.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
		QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", pkIds)};
		DynamicObject[] billDys = IOnbrdBillDomainService.getInstance().loadOnbrdBills(qFilters);
		if (HRArrayUtils.isEmpty(billDys)) {
			getView()
					.showTipNotification(
							ResManager.loadKDString(
									"单据已不存在，请刷新页面。", "OnbrdConfirmMultiEdit_12", "hr-hom-formplugin",
									new Object[0]));
			return false;
		}
		// 最新更改的单据信息
		Map<Long, DynamicObject> billMap = Stream.of(billDys)
				.collect(Collectors.toMap(onbrdBill -> onbrdBill.getLong("id"), onbrdBill -> onbrdBill,
						(olValue, newValue) -> newValue));
		List<DynamicObject> newBillDys = new ArrayList<>(entryDyCol.size());
		for (DynamicObject entryDy : entryDyCol) {
			long pkId = entryDy.getLong("id");
			DynamicObject billDy = billMap.get(pkId);
			String pageNumber = entryDy.getString("ba_em_empnumber");
			if (billDy == null || HRStringUtils.isEmpty(pageNumber)) {
				continue;
			}
			// 以界面为准做保存
			billDy.set("ba_em_empnumber", pageNumber);
			newBillDys.add(billDy);
		}
		Set<String> numList = checkDataBase(newBillDys);
		if (CollectionUtil.isNotEmpty(numList)) {
			String msg = numList.toString();
			getView().showTipNotification(ResManager.loadKDString(
					"{0}的工号已重复，请调整。", "OnbrdConfirmMultiEdit_11", "hr-hom-formplugin",
					new Object[]{msg.substring(1, msg.length() - 1)}));
			return false;
		}
		return true;
	}

	// 工号校验（工号重复，数据库是否已存在），返回校验不通过的人员姓名
	private Set<String> checkDataBase(List<DynamicObject> collection) {
		if (CollectionUtil.isEmpty(collection)) {
			return new HashSet<>(0);
		}
		// 工号校验
		AtomicInteger num = new AtomicInteger();
		List<HomCommonWrapper> rowDataWrapperList = collection.stream()
				.map(e -> new HomCommonWrapper(e, e, num.getAndIncrement(), this, null))
				.collect(Collectors.toList());
		IOnbrdCommonValidator onbrdCommonValidator = IOnbrdCommonValidator.getInstance();
		onbrdCommonValidator.judgeEmployeenoIfDuplicate(rowDataWrapperList);
		onbrdCommonValidator.validNumber(rowDataWrapperList);
		// 人名返回
		return rowDataWrapperList.stream().filter(rowData -> rowData.getErrorMsgNum() > 0).map(
				rowData -> rowData.getBizData().getString("ba_em_name")).collect(Collectors.toSet());
	}

	// 验证分录中是否编号重复
	private boolean checkEntityNum() {
		DynamicObjectCollection entryEntity = this.getView().getModel().getEntryEntity(ENTRY_ENTITY);
		if (CollectionUtil.isEmpty(entryEntity)) {
			return true;
		}
		List<String> identicalName = getRepeatName(entryEntity);
		if (CollectionUtil.isNotEmpty(identicalName)) {
			String msg = identicalName.toString();
			getView().showTipNotification(ResManager.loadKDString(
					"{0}的工号已重复，请调整。", "OnbrdConfirmMultiEdit_11", "hr-hom-formplugin",
					new Object[]{msg.substring(1, msg.length() - 1)}));
			return false;
		}
		return true;
	}

	/**
	 * Rows with empty numbers are ignored. For example, rows A with "001", B with "001" and C with
	 * "002" give [A, B]. Every row of a duplicated group is listed, not just the second.
	 */
	private List<String> getRepeatName(DynamicObjectCollection onbrds) {
		if (CollectionUtil.isEmpty(onbrds)) {
			return new ArrayList<>(0);
		}
		Map<String, List<DynamicObject>> listMap = onbrds.stream()
				.filter(dy -> HRStringUtils.isNotEmpty(dy.getString("ba_em_empnumber")))
				.collect(Collectors.groupingBy(dy -> dy.getString("ba_em_empnumber")));
		List<String> list = new ArrayList<>();
		listMap.forEach((key, value) -> {
			if (CollectionUtil.isNotEmpty(value) && value.size() > 1) {
				value.forEach(dy -> list.add(dy.getString("ba_em_name")));
			}
		});
		return list;
	}

	/**
	 * Fills the entry only when the model is an AbstractFormDataModel. Rows are created in one
	 * batch between beginInit and endInit, then the entry is redrawn. Validation runs on the full
	 * check objects: one batch invalid-data pass and one future-effect config lookup, shared by
	 * all rows.
	 */
	private void initEntry(DynamicObject[] dynamicObjects) {
		if (HRArrayUtils.isEmpty(dynamicObjects)) {
			return;
		}
		IDataModel dataModel = this.getModel();
		if (dataModel instanceof AbstractFormDataModel) {
			AbstractFormDataModel model = (AbstractFormDataModel) dataModel;
			model.beginInit();
			TableValueSetter vs = new TableValueSetter();
			// The order of these fields must match the order of values in each addRow array below.
			vs.addField("id");
			vs.addField("ba_em_name");
			vs.addField("resumeno");
			vs.addField("ba_em_empnumber");
			vs.addField("certificatetype");
			vs.addField("certificatenumber");
			vs.addField("b_effectivedate");
			vs.addField(CHECK_MESSAGE);

			// 获取待校验的入职登记单
			IOnbrdConfirmValidatorService onbrdConfirmValidatorService = new OnbrdConfirmValidatorService();
			Set<Long> onbrdBillIdSet = Arrays.stream(dynamicObjects)
					.map(onbrdBill -> onbrdBill.getLong("id")).collect(Collectors.toSet());
			DynamicObject[] onbrdBillsForCheckValid = onbrdConfirmValidatorService.getOnbrdBillForCheckValid(onbrdBillIdSet);
			// 批量校验基础数据是否有效
			Map<Long, String> invalidResultMap = IOnbrdConfirmValidatorService.getInstance().batchCheckIfInvalid(onbrdBillsForCheckValid);
			Map<Long, Boolean> futureEffectConfigMap = IOnbrdConfirmValidatorService.getInstance().getFutureEffectConfigMap(onbrdBillsForCheckValid);
			// 批量记录检验结果
			Map<Long, String> validResultMap = Arrays.stream(onbrdBillsForCheckValid)
					.collect(Collectors.toMap(onbrdBill -> onbrdBill.getLong("id"), onbrdBill -> onbrdConfirmValidatorService
							.checkOnbrdBillInfo(onbrdBill, invalidResultMap, futureEffectConfigMap), (oldValue, newValue) -> newValue));

			// 记录本次加载的单据id
			this.getPageCache().put("billid", SerializationUtils.toJsonString(onbrdBillIdSet));
			// Called before the rows are copied. Whatever state it leaves on these bill objects is
			// what the rows read below.
			GenerateNumberUtil.generateNumber(this.getView(), dynamicObjects, "2");
			for (DynamicObject dynamicObject : dynamicObjects) {
				Long onbrdBillId = dynamicObject.getLong("id");
				DynamicObject certificateType = dynamicObject.getDynamicObject("certificatetype");
				// A bill with no certificate type gets a null id in its row.
				Long certificateTypeId = Objects.isNull(certificateType) ? null
						: Long.valueOf(certificateType.getLong("id"));
				// The resumeno column is filled from candidate.number. Rows are checked for a
				// validation message by id, so a bill missing from the check results gets a null
				// message.
				vs.addRow(new Object[]{onbrdBillId, dynamicObject.get("ba_em_name"),
						dynamicObject.get("candidate.number"), dynamicObject.get("ba_em_empnumber"), certificateTypeId,
						dynamicObject.get("certificatenumber"), dynamicObject.get("b_effectivedate"),
						validResultMap.get(onbrdBillId)});
			}
			model.batchCreateNewEntryRow(ENTRY_ENTITY, vs);
			model.endInit();
			this.getView().updateView(ENTRY_ENTITY);
		}
	}

	/**
	 * 入职人员信息删除时，更新数量
	 *
	 * @param afterDoOperationEventArgs 事件参数
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		Object object = afterDoOperationEventArgs.getSource();
		if (object instanceof FormOperate) {
			FormOperate formOperate = (FormOperate) object;
			String operationKey = formOperate.getOperateKey();
			if ("deleteentry".equals(operationKey)) {
				DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(ENTRY_ENTITY);
				this.updateLabel(dynamicObjectCollection
						.toArray(new DynamicObject[dynamicObjectCollection.size()]));
			}
		}
	}

	/**
	 * 当删除行前，需要缓存本次操作的值
	 *
	 * @param e 事件参数
	 */
	@Override
	public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
		// Collects the non-empty numbers of the rows about to go. It must happen before deletion,
		// because afterDeleteRow can no longer read those rows. The set is handed over through the
		// page cache as JSON under "deletenum".
		super.beforeDeleteRow(e);
		int[] rowIndexArr = e.getRowIndexs();

		// 获得分录数据
		DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(ENTRY_ENTITY);

		Set<String> numberSet = new HashSet<>(4);
		if (CollectionUtils.isNotEmpty(dynamicObjectCollection)) {
			for (int idx = 0; idx < dynamicObjectCollection.size(); idx++) {
				// 循环遍历分录DO
				DynamicObject dynamicObject = dynamicObjectCollection.get(idx);
				int finalIdx = idx;
				boolean contains = Arrays.stream(rowIndexArr).anyMatch(rowIdx -> rowIdx == finalIdx);
				String number = dynamicObject.getString("ba_em_empnumber");
				//  将要被删除 且 工号不为空
				if (contains && HRStringUtils.isNotEmpty(number)) {
					numberSet.add(number);
				}
			}
		}
		getPageCache().put("deletenum", SerializationUtils.toJsonString(numberSet));
	}

	/**
	 * 删除行后 处理 需要回收池的号码
	 *
	 * @param e 参数
	 */
	@Override
	public void afterDeleteRow(AfterDeleteRowEventArgs e) {
		// Recycles the numbers saved by beforeDeleteRow. It does nothing when none were saved.
		super.afterDeleteRow(e);
		// 需要回收池的号码
		String deleteRowStr = getPageCache().get("deletenum");
		Set<String> numberSet = null;
		if (HRStringUtils.isNotEmpty(deleteRowStr)) {
			numberSet = SerializationUtils.fromJsonString(deleteRowStr, Set.class);
		}
		if (CollectionUtils.isEmpty(numberSet)) {
			return;
		}
		// 还原号码
		GenerateNumberUtil.recycleNumber(this.getView(), numberSet);
	}

	/**
	 * The total is the current row count plus the not-fit count passed in. For example, 3 rows and
	 * 2 not fit show 5. A date counts as wrong when it is null or not today. Department and
	 * position count only when the batch check for that bill returns true. With no rows, all three
	 * counts are shown as zero.
	 */
	private void updateLabel(DynamicObject[] onbrdBillInfos) {
		Label totalNumLabel = getView().getControl(LBL_TOTALNUM);
		// 读取不符合入职条件人数
		Integer nofitNum = Integer
				.valueOf(getView().getFormShowParameter().getCustomParam(LBL_NOFITNUM).toString());
		totalNumLabel.setText(String.valueOf(onbrdBillInfos.length + nofitNum));
		int dateInvalidNum = 0;
		int departmentInvalidNum = 0;
		int positionInvalidNum = 0;
		if (HRArrayUtils.isEmpty(onbrdBillInfos)) {
			// 全部更新为0
			updateLabel(dateInvalidNum, departmentInvalidNum, positionInvalidNum);
			return;
		}
		Date currentDate = new Date();
		IOnbrdConfirmValidatorService onbrdConfirmValidatorService = new OnbrdConfirmValidatorService();
		Set<Long> onbrdBillIdSet = Stream.of(onbrdBillInfos).map(onbrdBill -> onbrdBill.getLong("id"))
				.collect(Collectors.toSet());
		DynamicObject[] onbrdBillDetailInfos = onbrdConfirmValidatorService.getOnbrdBillForCheckValid(onbrdBillIdSet);
		Map<Long, DynamicObject> onbrdBillDetailInfoMap = Stream.of(onbrdBillDetailInfos).collect(
				Collectors.toMap(onbrdBillInfo -> onbrdBillInfo.getLong("id"), onbrdBillInfo -> onbrdBillInfo,
						(oldValue, newValue) -> newValue));

		for (DynamicObject simpleInfo : onbrdBillInfos) {
			DynamicObject onbrdBillDetailInfo = onbrdBillDetailInfoMap.get(simpleInfo.getLong("id"));
			onbrdBillDetailInfo.set("b_effectivedate", simpleInfo.getDate("b_effectivedate"));
		}
		// 按生效日期批量判断部门、岗位是否失效
		Map<Long, Boolean> adminorgMap = onbrdConfirmValidatorService
				.batchCheckIfInvalidByBeffectivedate(onbrdBillDetailInfos, "ba_po_adminorg");
		Map<Long, Boolean> jobMap = onbrdConfirmValidatorService
				.batchCheckIfInvalidByBeffectivedate(onbrdBillDetailInfos, "ba_po_job");
		for (DynamicObject simpleInfo : onbrdBillInfos) {
			Long billId = simpleInfo.getLong("id");
			Date effectDate = simpleInfo.getDate("b_effectivedate");
			// 判断入职日期是否合理：若入职日期不等于当前日期，计为入职日期有误
			if (Objects.isNull(effectDate) || !DateUtils.isSameDay(currentDate, effectDate)) {
				dateInvalidNum++;
			}
			// A missing map entry counts as valid. Only an explicit true adds to the count.
			if (!HRObjectUtils.isEmpty(adminorgMap.get(billId)) && adminorgMap.get(billId)) {
				departmentInvalidNum++;
			}
			if (!HRObjectUtils.isEmpty(jobMap.get(billId)) && jobMap.get(billId)) {
				positionInvalidNum++;
			}
		}
		updateLabel(dateInvalidNum, departmentInvalidNum, positionInvalidNum);
	}

	/**
	 * Shows every count label first, then hides the business pair unconditionally. Each remaining
	 * pair is hidden only when its count is zero, so a count can reappear after a later recount.
	 */
	private void updateLabel(int dateInvalidNum, int departmentInvalidNum, int positionInvalidNum) {
		IFormView formView = getView();
		formView.setVisible(Boolean.TRUE, LBL_DATEINVALIDNUM, LBL_TXT_INVALID_DATE, LBL_DEPARTMENTINVALIDNUM,
				LBL_TXT_INVALID_DEPARTMENT, LBL_BUSINESSINVALIDNUM, LBL_TXT_INVALID_USINESS,
				LBL_POSITIONINVALIDNUM, LBL_TXT_INVALID_POSITION);
		formView.setVisible(Boolean.FALSE, LBL_BUSINESSINVALIDNUM, LBL_TXT_INVALID_USINESS);

		Label dateInvalidNumLabel = getView().getControl(LBL_DATEINVALIDNUM);
		dateInvalidNumLabel.setText(String.valueOf(dateInvalidNum));
		if (dateInvalidNum == 0) {
			formView.setVisible(Boolean.FALSE, LBL_DATEINVALIDNUM, LBL_TXT_INVALID_DATE);
		}
		Label departmentInvalidNumLabel = getView().getControl(LBL_DEPARTMENTINVALIDNUM);
		departmentInvalidNumLabel.setText(String.valueOf(departmentInvalidNum));
		if (departmentInvalidNum == 0) {
			formView.setVisible(Boolean.FALSE, LBL_DEPARTMENTINVALIDNUM, LBL_TXT_INVALID_DEPARTMENT);
		}
		Label positionInvalidNumLabel = getView().getControl(LBL_POSITIONINVALIDNUM);
		positionInvalidNumLabel.setText(String.valueOf(positionInvalidNum));
		if (positionInvalidNum == 0) {
			formView.setVisible(Boolean.FALSE, LBL_POSITIONINVALIDNUM, LBL_TXT_INVALID_POSITION);
		}
	}

	/**
	 * Builds the workbook from the current entry rows and the fixed headers. On an IOException it
	 * logs, shows the message and rethrows as KDException. The client is told to download only
	 * when a non-empty URL comes back.
	 */
	private void exportExcel() {
		String excelName = ResManager.loadKDString("批量确认入职", "OnbrdConfirmMultiEdit_0",
				"hr-hom-formplugin", new Object[0]);

		List<Map<String, Object>> exportDataList = getTemplateExportDataList(
				this.getModel().getEntryEntity(ENTRY_ENTITY));

		// 获取excel表头
		List<HRExportHeadObject> headDataLst = getHeadDataList();
		String exportUrl = null;
		try {
			exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, headDataLst);
		} catch (IOException iOException) {
			LOG.error(iOException);
			getView().showErrMessage(iOException.getMessage(), " Fail to get export Excel url ! Reason: ");
			throw new KDException(iOException, new ErrorCode(getClass().getName(), iOException.getMessage()));
		}
		// 下载导出的Excel
		if (!HRStringUtils.isEmpty(exportUrl)) {
			IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
			clientViewProxy.addAction("download", exportUrl);
		}
	}

	/**
	 * Each key here must equal a key put in getTemplateExportDataList, or that column stays empty.
	 */
	private List<HRExportHeadObject> getHeadDataList() {
		List<HRExportHeadObject> headdatalist = new ArrayList<>(6);

		headdatalist.add(new HRExportHeadObject("ba_em_name",
				ResManager.loadKDString("姓名", "OnbrdConfirmMultiEdit_1", "hr-hom-formplugin",
						new Object[0])));
		headdatalist.add(new HRExportHeadObject("candidatenumber", ResManager.loadKDString("拟入职人员编号",
				"OnbrdConfirmMultiEdit_2", "hr-hom-formplugin", new Object[0])));
		headdatalist.add(new HRExportHeadObject("ba_em_empnumber",
				ResManager.loadKDString("工号", "OnbrdConfirmMultiEdit_3", "hr-hom-formplugin", new Object[0])));
		headdatalist.add(
				new HRExportHeadObject("certificatetype.name", ResManager.loadKDString("证件类型",
						"OnbrdConfirmMultiEdit_4", "hr-hom-formplugin", new Object[0])));
		headdatalist.add(new HRExportHeadObject("certificatenumber",
				ResManager.loadKDString("证件号码", "OnbrdConfirmMultiEdit_5", "hr-hom-formplugin", new Object[0]))
		);
		headdatalist.add(new HRExportHeadObject("b_effectivedate", ResManager.loadKDString("入职日期",
				"OnbrdConfirmMultiEdit_6", "hr-hom-formplugin", new Object[0])));
		headdatalist.add(new HRExportHeadObject(CHECK_MESSAGE,
				ResManager.loadKDString("校验信息", "OnbrdConfirmMultiEdit_7", "hr-hom-formplugin", new Object[0]))
		);
		return headdatalist;
	}

	/**
	 * Maps each row to header keys. The name and certificate type name use their locale values.
	 * The candidate number comes from resumeno. The date is formatted as year/month/day and left
	 * out when null.
	 */
	private List<Map<String, Object>> getTemplateExportDataList(DynamicObjectCollection dynamicObjects) {
		List<Map<String, Object>> exportdatalist = new ArrayList<>(dynamicObjects.size());
		// 获得导出的数据模型
		for (DynamicObject dynamicObject : dynamicObjects) {
			Map<String, Object> personInfoMap = new HashMap<>();
			personInfoMap.put("ba_em_name", dynamicObject.getLocaleString("ba_em_name").getLocaleValue());
			personInfoMap.put("candidatenumber", dynamicObject.get("resumeno"));
			personInfoMap.put("ba_em_empnumber",
					dynamicObject.get("ba_em_empnumber"));
			Object certificateType = dynamicObject.get("certificatetype");
			// A certificate type that is not a DynamicObject, such as null, is passed through as
			// is. A type with no name exports as an empty string.
			if (certificateType instanceof DynamicObject) {
				OrmLocaleValue certificateTypeName = (OrmLocaleValue) ((DynamicObject) certificateType).get("name");
				String localName = certificateTypeName == null ? "" : certificateTypeName.getLocaleValue();
				personInfoMap.put("certificatetype.name", localName);
			} else {
				personInfoMap.put("certificatetype.name", certificateType);
			}
			personInfoMap.put("certificatenumber", dynamicObject.get("certificatenumber"));
			Date effectDate = dynamicObject.getDate("b_effectivedate");
			if (Objects.nonNull(effectDate)) {
				personInfoMap.put("b_effectivedate",
						HRDateTimeUtils.format(effectDate, "yyyy/MM/dd"));
			}
			personInfoMap.put(CHECK_MESSAGE, dynamicObject.get(CHECK_MESSAGE));
			exportdatalist.add(personInfoMap);
		}

		return exportdatalist;
	}
}
