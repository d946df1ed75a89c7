/*
 * Moves report data between a spreadsheet model and an OLAP cube, and saves transaction-style
 * (relation) areas as rows through a relation-data service. Saving checks the float and relation
 * areas first. It then collects the changed cells of each multidimensional area into a multimap
 * keyed by area, turns each area's entries into a SaveCommandInfo plus CellSet and writes them
 * under the money measure. Querying turns the page, viewpoint, area-viewpoint and row/column
 * headers into filters of one SelectCommandInfo per area, and updateCellValues writes the results
 * back into cells or into a row/column table. When cells are refreshed, float-cell values are
 * recorded in each area's delete cache, which collectMDCellValue later compares against to decide
 * what to save or clear.
 */
package kd.epm.emr.formplugin.report.impl;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.olap.common.CellSet;
import kd.bos.olap.dataSources.SaveCommandInfo;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.QuickFloatBean;
import kd.epm.emr.business.template.ReportContext;
import kd.epm.emr.business.template.SpreadDataModelUtil;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.helper.ReportMDDataHelper;
import kd.epm.emr.business.template.relation.RelationAreaInfo;
import kd.epm.emr.business.template.service.ITranNumberService;
import kd.epm.emr.business.template.service.impl.OlapServiceImpl;
import kd.epm.emr.business.template.service.impl.TranNumberServiceImpl;
import kd.epm.emr.common.spread.domain.Domain;
import kd.epm.emr.common.spread.domain.PageDimDomain;
import kd.epm.emr.common.spread.domain.ViewPointDimDomain;
import kd.epm.emr.common.spread.model.IDimMember;
import kd.epm.emr.common.spread.model.IDimension;
import kd.epm.emr.common.spread.sheet.Cell;
import kd.epm.emr.common.spread.sheet.ISheet;
import kd.epm.emr.common.spread.util.CellUserObjectHelper;
import kd.epm.emr.common.template.Tuple;
import kd.epm.emr.common.template.enums.FloatTypeEnum;
import kd.epm.emr.formplugin.report.helper.FloatLogicHelper;
import kd.epm.emr.formplugin.report.helper.TranNumberHelper;
import kd.epm.emr.formplugin.report.service.IMDDataHandlerService;
import kd.epm.epbs.business.olap.FacTabFieldDefEnum;
import kd.epm.epbs.business.olap.VerifyResult;
import kd.epm.epbs.business.relation.IRdQueryService;
import kd.epm.epbs.business.relation.model.RdRow;
import kd.epm.epbs.business.relation.model.RdSaveComInfo;
import kd.epm.epbs.common.enums.BizModelErTypeEnum;
import kd.epm.epbs.common.model.bean.relation.FieldBean;
import kd.epm.epbs.common.model.bean.relation.RelationModelBean;
import kd.epm.epbs.common.model.bean.relation.RelationModelBeanProvider;
import kd.epm.epbs.common.util.DateTimeUtils;
import kd.epm.epbs.common.util.ExcelUtils;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.RangeModel;
import kd.epm.epbs.common.util.TypeConversionUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Keeps the report context it was built with; an OLAP service is created on every call, while the
 * member-number translation service is cached in a field.
 */
public class MDDataHandlerServiceImpl implements IMDDataHandlerService {

	/**
	 * Created on first use by getTranNumberService and reused afterwards; being public, it can
	 * also be set from outside before that.
	 */
	public ITranNumberService tranNumberService;

	public ReportContext context;

	
	
	public MDDataHandlerServiceImpl(ReportContext reportContext) {
		super();
		this.context = reportContext;
	}
	
	public ReportContext getContext() {
		return context;
	}
	
	/**
	 * 设置存储的度量
	 * @param cmdInfo
	 * @param cubeNum
	 */
	@Override
	public void addSourceMeasure(SaveCommandInfo cmdInfo, String cubeNum) {
		// Only the money measure is written, whatever cube number is passed in.
		cmdInfo.setMeasures(new String [] {FacTabFieldDefEnum.FIELD_MONEY.getField()});
	}

	/**
	 * 构造存储命令
	 * @param m
	 * @param vals
	 * @param sm
	 * @return
	 */
	@Override
	public Tuple<SaveCommandInfo, CellSet> buildSaveCommandInfo(IDataAreaSetting m, Set<Tuple<List<String>,Object>> vals, ISheetManager sm) {
		SaveCommandInfo cmdInfo = new SaveCommandInfo();
		addSourceMeasure(cmdInfo,getContext().getCubeNum());
		// The row/column dimensions become the variable dimensions of the command; the fixed
		// dimensions are added next, from the page domain, the viewpoint domain and the area's own
		// viewpoint entries.
		List<String> selectDimKey = m.getRowColDims();
		cmdInfo.setDimensions(selectDimKey);
		ReportMDDataHelper.addFixDimension(sm.getFilterView().getPageDomain(),cmdInfo,getTranNumberService());
		ReportMDDataHelper.addFixDimension(sm.getFilterView().getViewPointDomain(),cmdInfo,getTranNumberService());
		ReportMDDataHelper.addFixDimension(m.getAreaViewpointmembentry(),cmdInfo,getTranNumberService());
		// The CellSet columns must match the dimension list given to cmdInfo, because each tuple
		// key is a positional list of member numbers in getRowColDims order.
		CellSet cellSets = new CellSet(selectDimKey.toArray(new String[] {}), 
				new String[] {FacTabFieldDefEnum.FIELD_MONEY.getField()});
		
		cellSets.setFromQuery(false);
		// For example, with dimensions [Account, Period], the key [A1, P1] and value 100 store 100
		// under the money field; a null value comes from a cleared float cell.
		vals.forEach(t -> 
			cellSets.set(t.k.toArray(new String[] {}), FacTabFieldDefEnum.FIELD_MONEY.getField(), t.v)
		);
		
		return Tuple.newOne(cmdInfo, cellSets);
	}
	
	@Override
	public VerifyResult save(ISheetManager sm) {
		if (!sm.hasAreaRange()) return null;
		// Verification runs before anything is collected, so an invalid sheet writes no data at
		// all.
		VerifyResult vr = this.verifyFloatData(sm);
		if (vr != null && !vr.isEmpty()) {
			return vr;
		}
		// The translation context must be set before collecting, since collectMDCellValue
		// translates header members into stored numbers.
		setCtxForTranNumberService(sm);
		
		HashMultimap<IDataAreaSetting, Tuple<List<String>,Object>> cellValue = this.collectMDCellValue(sm);
		
		// Subclass hook that may remove entries; it does nothing here.
		this.filterMDCellValue(sm,cellValue);
		
		// Relation areas always add a null marker in collectMDCellValue, so the map is empty only
		// when no relation area exists and no multidimensional cell needs saving.
		if (cellValue.isEmpty()) return null;
		
		vr = new VerifyResult();
		
		for (IDataAreaSetting m : sm.getAreaRanges()) {
			if (m.isRelation()) {
				vr.mergeVerifyResult(saveRelationData(m, sm));
			} else {
				// removeAll both returns and drops this area's entries, so each area's values are
				// sent in exactly one command.
				Set<Tuple<List<String>, Object>> tuples = cellValue.removeAll(m);
				if (CollectionUtils.isNotEmpty(tuples)) {
					Tuple<SaveCommandInfo, CellSet> comTuple = this.buildSaveCommandInfo(m, tuples, sm);
					if (comTuple.k != null && comTuple.v != null) {
						vr.mergeVerifyResult(getOlapService().saveData(comTuple.k, comTuple.v, true,true));
					}
				}
				// The delete cache is cleared even when nothing was written for the area, so
				// values loaded earlier are not compared again on the next save.
				m.getDelFloatValues().clear();
			}
		}
		
		return vr;

	}

	/**
	 * 交易型数据保存
	 *
	 * @param m  数据区域
	 * @param sm  工作表模型
	 */
	public  VerifyResult  saveRelationData(IDataAreaSetting m , ISheetManager sm) {
		VerifyResult vr = null;

		RelationAreaInfo raInfo = m.getRelationAreaInfo();
		List<String> cols = raInfo.getCols();
		RangeModel rangeModel = new RangeModel(m.getAreaRange());
		List<IHeaderInfo> colHeaders = m.getColHeaders();

		int firstCol = rangeModel.getX_start();
		ISheet sheet = sm.getSheet();


		// 解析每一行整理数据
		List<RdRow> rdRows = new ArrayList<>(16);

		RelationModelBean relationModel = getRelationModel(raInfo.getRelationModel());
		// This is the area's own id set; each id found on the sheet is removed from it, so what
		// remains afterwards belongs to rows no longer shown.
		Set<Long> oldDataIds = raInfo.getAutoFloatDataIds();
		Set<Long> curDatas = new HashSet<>(16);

		// One column per column header starting at the area's first column; cols must hold at
		// least as many entries, as it is read at the same offset.
		int endCol = firstCol + colHeaders.size() - 1;
		for (int i = rangeModel.getY_start(); i <= rangeModel.getY_end(); i++) {
			Long id = null;
			Map<String,Object> row = new HashMap<>(16);
			boolean isExitData = false;
			for (int j = firstCol; j <= endCol; j++) {
				String colNum = cols.get(j - firstCol);
				IHeaderInfo headerInfo = colHeaders.get(j - firstCol);
				Cell cell = sheet.getCell(i, j, false);
				Object val = null;
				boolean isChange = false;
				if (cell != null) {
					isChange = cell.isChangeVal();
					// Only the first-column cell carries the stored data id of the row.
					if (j == firstCol) {
						id = CellUserObjectHelper.getAutoFloatRelationDataId(cell);
						if (IDUtils.isNotEmptyLong(id)) {
							row.put(IRdQueryService.ID_FIELD,id);
							oldDataIds.remove(id);
						}
					}

					val = cell.getValue();
				}
				// Dimension columns take their value from the header object at this row's offset,
				// replacing whatever the cell holds.
				if(headerInfo.isDimension()) { // 是从维度
					IHeaderObject ho =  headerInfo.getHeaderObjects().get(i - rangeModel.getY_start());
					if (ho != null && StringUtils.isNotEmpty(ho.getNumber())) {
						val = ho.getNumber();
						// For example, template T1, sheet S1, area A1:C5 and member M give
						// "T1@S1@A1:C5@M".
						if (StringUtils.isEmpty(ho.getViewNumber())) { // 动态添加的维度成员需要添加前缀
							val = String.join("@", getContext().getTemplateNum(), getContext().getSheetName(),m.getOriginalAreaRange(),val.toString());
						}
						isExitData = true;
					}
				}

				// Converts by field type; a column without a field bean, or a type not handled,
				// yields null.
				val = getValveFromCell(relationModel.getFieldBeanMap(),colNum,val,rangeModel.getAreaRangeStr());
				if (val != null) {
					isExitData =true;
				}
				// Only changed cells go into the row, so unchanged columns are left out of the
				// update.
				if (isChange) row.put(colNum,val);
			}


			// A row holding any key besides the id is inserted or updated; a row holding only its
			// id is unchanged and kept as current; a row without data but with an id is deleted.
			if (isExitData) {
				if (MapUtils.isNotEmpty(row)) {
					if (row.entrySet().stream().anyMatch(e -> !IRdQueryService.ID_FIELD.equals(e.getKey()))) {
						rdRows.add(RdRow.buildRow(row,i)); // 修改行
					} else if (IDUtils.isNotEmptyLong(id)){
						curDatas.add(id); // 构造有效行数据
					}

				}
			} else if (IDUtils.isNotEmptyLong(id)) {
				rdRows.add(RdRow.buildRow(id,i)); // 删除行
			}
		}

		// 剩余未解析到的行，则直接删除
		if (CollectionUtils.isNotEmpty(oldDataIds)) {
			oldDataIds.forEach(id ->
							rdRows.add(RdRow.buildRow(id))

			);
		}

		// 处理表格中涉及到变化的数据行
		if (CollectionUtils.isNotEmpty(rdRows)) {
			RdSaveComInfo saveComInfo = getSimpleRdSaveComInfo(relationModel.getId());
			saveComInfo.setRdRows(rdRows);
			saveComInfo.setInsertColumns(cols);

			// After saveData, each row's getPkId is taken as the stored id of that row.
			new RelationDataHandlerServiceImpl().saveData(saveComInfo);

			// 处理保存后的行数据id
			rdRows.forEach(r -> {
				// Rows built from the leftover ids have no cell to update and are skipped.
				if (oldDataIds.contains(r.getPkId())) return ;

				Long id = r.getPkId();
				if (r.isDelete()) {
					id = null;
				} else {
					curDatas.add(id);
				}

				// Deleted rows clear the id in their first-column cell; other rows store it so the
				// next save can match them.
				CellUserObjectHelper.setAutoFloatRelationDataId(sheet.getCell(r.getIndex(),firstCol),id);
			});
		}

		// The id set is replaced only when at least one current row remains.
		if (CollectionUtils.isNotEmpty(curDatas)) {
			raInfo.setAutoFloatDataIds(curDatas);
		}

		return vr;
	}

	/**
	 * Returns null when the field is unknown or the value is null. A number such as "12.500"
	 * becomes 12.5 through stripTrailingZeros, and a string or date is converted by the utility
	 * helpers. Any conversion failure becomes a KDBizException naming the area, the field as
	 * "number|name", the value and the expected type.
	 */
	private Object getValveFromCell(Map<String, FieldBean> fieldBeanMap,String colNum ,Object obj,String areaMessage) {
		Object val = null;
		FieldBean fieldBean = fieldBeanMap.get(colNum);
		if (fieldBean != null && obj != null) {
			BizModelErTypeEnum typeEnum = BizModelErTypeEnum.getBizModelErTypeEnum(fieldBean.getDataType());
			try {
				switch (typeEnum) {
					case NUMBER:
						BigDecimal bigDecimal = TypeConversionUtils.objToBigDecimal(obj);
						if (bigDecimal != null) {
							val = bigDecimal.stripTrailingZeros();
						}
						break;
					case STRING:
						val = TypeConversionUtils.objToString(obj);
						break;
					case DATETIME:
						val = DateTimeUtils.parseStrDate(obj.toString());
						break;

				}
			} catch (Exception e) {
				throw new KDBizException(String.format(ResManager.loadKDString("数据区域【%1$s】字段【%2$s】的录入值【%3$s】数据类型错误，应为【%4$s】。","MDDataHandlerServiceImpl_0","epm-emr-formplugin"),
						areaMessage,
						String.join("|",
								fieldBean.getNumber(),
								fieldBean.getName()),
						obj,
						typeEnum.getDesc().getDescription()));
			}
		}

		return val;
	}


    public RdSaveComInfo getSimpleRdSaveComInfo(long bizModelId) {
		// Binds the relation save to the context's model id and the given business model id.
		return new RdSaveComInfo(getContext().getModelId(),bizModelId);
	}

	public RelationModelBean getRelationModel(String bizNum) {
		// Looks up the relation model by number within the context's model.
		return RelationModelBeanProvider.getRelationModelBeanByNum(getContext().getModelId(),bizNum);
	}

	@Override
	public Map<String,Object> queryData(SelectCommandInfo queryInfo) {
		return getOlapService().queryData(queryInfo);
	}

	@Override
	public Map<String, Map<String, Object>> query(ISheetManager sm, IDataAreaSetting multiAreaSetting) {
		if (!sm.hasAreaRange()) return new HashMap<>(0);
		
		ViewPointDimDomain viewPointDomain = sm.getFilterView().getViewPointDomain();
		PageDimDomain pageDomain = sm.getFilterView().getPageDomain();
		
		
		// Subclass hooks that can adjust the organisation members before filters are built; they
		// do nothing here.
		dealPageOrViewOrg(pageDomain);
		dealPageOrViewOrg(viewPointDomain);
		
		String [] measureKeys = new String [] {FacTabFieldDefEnum.FIELD_MONEY.getField()};
		// A sheet flagged "issource" reads the source field instead of the money field.
		if (sm.getUserObject("issource") != null) {
			measureKeys = new String [] {FacTabFieldDefEnum.FIELD_SOURCE.getField()};
		}
		Map<String, Map<String, Object>> allSets = new HashMap<>(16);
		
		setCtxForTranNumberService(sm);
		
		boolean isBreak;
		for (IDataAreaSetting m : sm.getAreaRanges()) {
			isBreak = false;
			if (multiAreaSetting != null) {
				if (!m.getOriginalAreaRange().equals(multiAreaSetting.getOriginalAreaRange())) continue;
				isBreak = true;
			}

			List<Tuple<String, IHeaderObject>> rowTuples = ReportMDDataHelper.genTuples(m.getRowHeaders());
			List<Tuple<String, IHeaderObject>> colTuples = ReportMDDataHelper.genTuples(m.getColHeaders());
			// Areas with no generated header tuple on either axis are skipped and get no entry in
			// the result.
			if (CollectionUtils.isEmpty(rowTuples) || CollectionUtils.isEmpty(colTuples)) continue;
			
			SelectCommandInfo queryInfo = buildQueryFilter(m,sm,measureKeys);
			allSets.put(m.getOriginalAreaRange(),queryData(queryInfo));
			if (isBreak) break;
		}
		return allSets;
	}
	
	@Override
	public void filterMDCellValue (ISheetManager sm, HashMultimap<IDataAreaSetting, Tuple<List<String>, Object>> kvMaps) {
		
	}

	/**
	 * 添加特殊筛选条件(默认不添加)
	 * @param sm
	 * @param queryInfo
	 */
	@Override
	public void addSpecialQueryFilter(ISheetManager sm, SelectCommandInfo queryInfo) {
		
	}

	/**
	 * 添加数据区域视点维筛选条件
	 * @param m
	 * @param queryInfo
	 */
	public void addAreaViewpointFilter(IDataAreaSetting m, SelectCommandInfo queryInfo) {
		if (CollectionUtils.isNotEmpty(m.getAreaViewpointmembentry())) {
			m.getAreaViewpointmembentry().forEach(v -> 
				queryInfo.addFilter(v.getDimension().getNumber(), 
						new String [] {getTranNumberService().getTranNumber(v.getDimension().getNumber(),v.getMember())}));
		}
	}
	
	/**
	 * 构造查询
	 * @param m
	 * @param sm
	 * @param measureKeys
	 * @return
	 */
	@Override
	public SelectCommandInfo buildQueryFilter(IDataAreaSetting m, ISheetManager sm, String [] measureKeys) {
		SelectCommandInfo queryInfo = new SelectCommandInfo();
		List<String> selectDimKey = m.getRowColDims();
		queryInfo.addDims(selectDimKey.toArray(new String [] {}));
		queryInfo.addMeasures(measureKeys);
		this.buildQueryFilter(sm.getFilterView().getViewPointDomain(), queryInfo);
		this.buildQueryFilter(sm.getFilterView().getPageDomain(), queryInfo);
		this.addAreaViewpointFilter(m, queryInfo);
		this.buildRowColQueryFilter(m.getRowHeaders(), queryInfo,sm);
		this.buildRowColQueryFilter(m.getColHeaders(), queryInfo,sm);
		this.addSpecialQueryFilter(sm, queryInfo);
		return queryInfo;
	}
	
	@Override
	public void dealPageOrViewOrg(Domain domain) {
		
	}
	
	
	
	@Override
	public OlapServiceImpl getOlapService() {
		return new OlapServiceImpl(getContext());
	}
	
	@Override
	public ITranNumberService getTranNumberService() {
		if (tranNumberService == null) {
			tranNumberService = new TranNumberServiceImpl(getContext());
		}
		return tranNumberService;
	}
	
	/**
	 * 构造维度域查询条件
	 * @param domain
	 * @param queryInfo
	 */
	public void buildQueryFilter(Domain domain,SelectCommandInfo queryInfo) {
		Set<String> memberSets = new HashSet<>(16);
		ITranNumberService service = getTranNumberService();
		
		for (IDimension d : domain.getDimensions()) {
			for (IDimMember m : d.getMembers()) {
				if (m == null || m.isTemp()) continue;
				if (StringUtils.isNotEmpty(m.getNumber()) ) {
					memberSets.add(service.getTranNumber(m));
				}
			}
			if (CollectionUtils.isNotEmpty(memberSets)) {
				queryInfo.addFilter(d.getNumber(),memberSets.toArray(new String [] {}));
				memberSets.clear();
			}
		}
	}
	
	/**
	 * 行列筛选条件
	 * @param headerInfos
	 * @param queryInfo
	 * @param sm
	 */
	public void buildRowColQueryFilter (List<IHeaderInfo> headerInfos, SelectCommandInfo queryInfo, ISheetManager sm) {
		Set<String> memberSets = new HashSet<>(16);
		ITranNumberService service = getTranNumberService();
		Map<String, IDimMember> dim2FilterMembs = new HashMap<>(16);
		if (sm.getFilterView().getFilterDomain() != null) {
			for (IDimension dimension : sm.getFilterView().getFilterDomain().getDimensions()) {
				for (IDimMember member : dimension.getMembers()) {
					// When a dimension has several filter members, the last one wins.
					dim2FilterMembs.put(dimension.getNumber(), member);
				}
			}
		}
		
		headerInfos.forEach(h -> {
			if (h.isDimension()) {
				List<IHeaderObject> headerObjects = h.getHeaderObjects();
				if (CollectionUtils.isNotEmpty(headerObjects)) {
					String dimNum = h.getNumber();
					IDimMember filterMember = dim2FilterMembs.get(dimNum);
					
					headerObjects.forEach(ho -> {
						if (ho == null) return;
						if (ho.getObject("istemp") != null) return;
						if (StringUtils.isNotEmpty(ho.getNumber())) {
							// "$Cur" 取筛选维度上的当前成员
							if ("$Cur".equals(ho.getNumber())) {
								// With no filter member for this dimension, "$Cur" adds nothing.
								if (filterMember != null) {
									memberSets.add(service.getTranNumber(filterMember));
								}
							} else {
								memberSets.add(service.getTranNumber(dimNum,ho));
							}
						}
					});
					
					if (CollectionUtils.isNotEmpty(memberSets)) {
						queryInfo.addFilter(dimNum, memberSets.toArray(new String [] {}));
						memberSets.clear();
					}
				}

			}
		});
	}
	
	/**
	 * 采集多维数据
	 * @param sm
	 * @return
	 */
	public HashMultimap<IDataAreaSetting, Tuple<List<String>,Object>> collectMDCellValue(ISheetManager sm) {
	
		HashMultimap<IDataAreaSetting, Tuple<List<String>,Object>> kvMaps = HashMultimap.create();
		ISheet sheet = sm.getSheet();
		ITranNumberService service = getTranNumberService();
		sm.getAreaRanges().forEach(m -> {
			if (m.isRelation()) { // 交易型的仅需要添加一个标示即可
				kvMaps.put(m, null);
			} else {
				// 过滤已删除的维度成员
				ReportMDDataHelper.filterNotExitMembs(m, getContext());
				Map<String, IHeaderInfo> rowColMap = new HashMap<>(16);
				// 处理已删除的浮动成员
				final Map<List<String>, Object> delFloatValues = m.getDelFloatValues();

				// 当行列头都无数据时，则不再处理当前的查询
				if (!(ReportMDDataHelper.filterIHeaderInfo(m.getRowHeaders(), rowColMap)
						&& ReportMDDataHelper.filterIHeaderInfo(m.getColHeaders(), rowColMap)) ) return;

				RangeModel dataRangeMode = new RangeModel(m.getAreaRange());

				// 采集浮动区域范围
				final List<RangeModel> fDataRangeModels = new ArrayList<>(16);
				m.getFloatInfos().forEach(f -> {
					fDataRangeModels.add(new QuickFloatBean(m,f).getFloatDataRange());

				});



				sheet.iteratorRangeCells(dataRangeMode, cell -> {

					// Float cells are always checked because their members may have changed; other
					// cells only when edited.
					boolean isFloat = fDataRangeModels.stream().anyMatch(p -> p.checkIsInArea(cell.getRow(),cell.getCol()));

					if (!isFloat && !cell.isChangeVal()) return;
					List<String> rowColDimMembs = TranNumberHelper.getRowColDimMembs(service, m, cell.getRow(), cell.getCol());
					if (CollectionUtils.isNotEmpty(rowColDimMembs)) {
						// 移除值未变化的已变更浮动行
						Object val = delFloatValues.remove(rowColDimMembs);

						// For example, a float cell loaded as 100 and still 100 is skipped, one
						// changed to 120 is saved, and one whose row was removed is left in the
						// cache and cleared with null below.
						if (SpreadDataModelUtil.notEquals(val, cell.getVariant()) || (!isFloat && cell.isChangeVal())) {
							kvMaps.put(m, Tuple.newOne(rowColDimMembs, cell.getValue()));
						}
					}

				});

				// 添加已删除的浮动区域的数据
				if (MapUtils.isNotEmpty(delFloatValues)) {
					delFloatValues.forEach((k,v) -> {
						kvMaps.put(m, Tuple.newOne(k, null));
					});
				}


			}

		});
		return kvMaps;
	}
	
	
	@Override
	public Table<Integer, Integer, Object> updateCellValues (ISheetManager sm, RangeModel rangeModel, 
			Map<String, Map<String, Object>> allCellSets, boolean packData) {
		Table<Integer, Integer, Object> table = HashBasedTable.create();
		ISheet sheet = sm.getSheet();
		
		if (rangeModel != null) {
			// Collectors.toMap throws on duplicate keys, so original area ranges must be unique
			// across areas.
			Map<String, IDataAreaSetting> map = sm.getAreaRanges().stream().collect(Collectors.toMap(IDataAreaSetting::getOriginalAreaRange, (v) -> v));
			allCellSets.forEach((key, value) -> {
				IDataAreaSetting dataAreaSetting = map.get(key);
				if (dataAreaSetting == null) return;
				
				// 初始化并处理已删除的浮动区域
				dataAreaSetting.getDelFloatValues().clear();
				
				RangeModel dataRange = new RangeModel(dataAreaSetting.getAreaRange());
				List<RangeModel> rangeModels=dataAreaSetting.getFloatDataRangeModels();
				
				for (int y=rangeModel.getY_start(); y<=rangeModel.getY_end(); y++) {
					if (dataRange.isRowInArea(y)) {
						for (int x=rangeModel.getX_start(); x<=rangeModel.getX_end(); x++) {
							if (dataRange.isColInArea(x)) {
								setCellValue(packData, table, sheet, dataAreaSetting, value, rangeModels,  y, x);
							}
						}
					}
				}
				
			});
		} else {
			sm.getAreaRanges().forEach(m -> {
				// 初始化并处理已删除的浮动区域
				m.getDelFloatValues().clear();
				Map<String, Object> cellSets = allCellSets.get(m.getOriginalAreaRange());
				if (cellSets == null) return;
				
				Map<String, IHeaderInfo> rowColMap = new HashMap<>(16);
				
				// 当行列头都无数据时，则不再处理当前的查询
				if (!(ReportMDDataHelper.filterIHeaderInfo(m.getRowHeaders(), rowColMap)
						&& ReportMDDataHelper.filterIHeaderInfo(m.getColHeaders(), rowColMap)) ) return;
				
				List<RangeModel> rangeModels=m.getFloatDataRangeModels();
				RangeModel dataRangeMode = new RangeModel(m.getAreaRange());
				for (int y=dataRangeMode.getY_start(); y<=dataRangeMode.getY_end(); y++) {
					for (int x=dataRangeMode.getX_start(); x<=dataRangeMode.getX_end(); x++) {
						setCellValue(packData, table, sheet, m, cellSets, rangeModels, y, x);
					} 
				}  
			});
		}
		return table;
	}

	/**
	 * A cell counts as float when its row (row float) or its column (otherwise) falls in any float
	 * range of the area.
	 */
	private void setCellValue(boolean packData, Table<Integer, Integer, Object> table, ISheet sheet, IDataAreaSetting m,
			Map<String, Object> cellSets, List<RangeModel> rangeModels, int y, int x) {
		boolean isFloat = false;
		//判断是否在浮动区域内
		if(CollectionUtils.isNotEmpty(rangeModels)) {
			for (RangeModel p : rangeModels) {
				// 数据区域行浮动
				if (FloatTypeEnum.ROW == m.getFloatOnWhere()) {
					if (p.isRowInArea(y)) {
						isFloat = true;
						break;
					}
				// 数据区域在列浮动
				} else {
					if (p.isColInArea(x)) {
						isFloat = true;
						break;
					}
				}
			}
		}
		updateSingleCellValue(packData, m, y, x, cellSets, sheet, table,isFloat);
	}
	
	
	/**
	 * Builds the combined member key for the cell and looks up its value. In pack mode only
	 * non-null values are put into the table and the cell is untouched. Otherwise the cell is set,
	 * with null clearing it, and float values are cached for the next save.
	 */
	private void updateSingleCellValue(boolean packdata, IDataAreaSetting m, int y, int x, Map<String, Object> cellSets, ISheet sheet, Table<Integer, Integer, Object> table,boolean isFloat) {
		List<String> membs = TranNumberHelper.getRowColDimMembs(getTranNumberService(), m, y, x);
		String combineKey = null;
		if (CollectionUtils.isNotEmpty(membs)) {
			combineKey = TranNumberHelper.getCombineKey(membs);
		}
		Object value = null;
		if (StringUtils.isNotEmpty(combineKey)) {
			value = cellSets.get(combineKey);
		}
		
		// The third argument is true only when a value was found.
		Cell cell = sheet.getCell(y,x,value != null);
		if (cell != null)  {
			if (packdata) { // 标记刷新
				if (value != null) {
					table.put(y, x, value);
				}
			} else { // 单元格刷新
				cell.setValue(value);
				if (value != null && isFloat) { // 将浮动成员维度成员记录到缓存中，后续保存中通过对比值变化是否变化确定是否保存当前值
					m.addDelFloatValue(membs, value);
				}
			}
		}
	}

	
	/**
	 * 校验浮动区域数据
	 * @param sm
	 * @return
	 */
	public VerifyResult verifyFloatData(ISheetManager sm) {
		VerifyResult vr = null;
		for (IDataAreaSetting m : sm.getAreaRanges()) {
			if (m.isRelation()) { // 交易型数据单独校验
				vr = verifyRelationData(sm,m);
			} else if (CollectionUtils.isNotEmpty(m.getFloatInfos())) { // 多维填报校验浮动成员维度成员
				vr = verifyDimFloatData(sm,m);
			}
			if (vr != null && !vr.isEmpty()) {
				return vr;
			}
		}
		
		return vr;
	}

	/**
	 * Stops at the first float setting whose rows or columns hold values without a complete float
	 * member, listing them as Excel indices along the float direction.
	 */
	public VerifyResult verifyDimFloatData(ISheetManager sm, IDataAreaSetting m) {
		VerifyResult verifyResult = new VerifyResult();
		for (IFloatInfo f : m.getFloatInfos()) {
			List<Integer> notCompleteMemRC  = FloatLogicHelper.getHasValueNotCompleteMemRC(sm, m, f);
			if (CollectionUtils.isNotEmpty(notCompleteMemRC)) {
				verifyResult.addVerifyMsg(ResManager.loadKDString("数据区域【%1$s】中%2$s请输入浮动成员，否则该数据不会存储。","MDDataHandlerServiceImpl_1","epm-emr-formplugin",
						m.getAreaRange(),
						ExcelUtils.spiltToExcelIndex(notCompleteMemRC,FloatTypeEnum.ROW == f.getFloatType()).toString()));
				return verifyResult;
			}
		}
		return verifyResult;
	}


	/**
	 * 交易型数据校验
	 *
	 * @param sm
	 * @param m
	 * @return
	 */
	public VerifyResult verifyRelationData(ISheetManager sm, IDataAreaSetting m) {
		VerifyResult vr = new VerifyResult();

		RelationAreaInfo raInfo = m.getRelationAreaInfo();
		List<String> cols = raInfo.getCols();
		RangeModel rangeModel = new RangeModel(m.getAreaRange());
		List<IHeaderInfo> colHeaders = m.getColHeaders();

		RelationModelBean relationModel = getRelationModel(raInfo.getRelationModel());
		List<String> mustInputFields = relationModel.getMustInputFields();
		List<String> uniqueCheckNums = relationModel.getUniqueCheckNums();

		int firstCol = rangeModel.getX_start();
		ISheet sheet = sm.getSheet();
		Map<List<Object>,Integer> rowMaps = new HashMap<>(16);
		Map<String, FieldBean> fieldBeanMap = relationModel.getFieldBeanMap();

		int endCol = firstCol + colHeaders.size() - 1;
		for (int i = rangeModel.getY_start(); i <= rangeModel.getY_end(); i++) {
			List<Object> uniqueVals = new ArrayList<>(16);
			Map<String,Object> valMap = new HashMap<>(16);
			boolean isExitData = false;
			for (int j = firstCol; j <= endCol; j++) {
				String colNum = cols.get(j - firstCol);
				IHeaderInfo headerInfo = colHeaders.get(j - firstCol);
				Cell cell = sheet.getCell(i, j, false);
				Object val = null;
				// Dimension columns are read from the header object and other columns from the
				// cell, as saveRelationData does.
				if(headerInfo.isDimension()) { // 是从维度
					IHeaderObject ho =  headerInfo.getHeaderObjects().get(i - rangeModel.getY_start());
					if (ho != null && StringUtils.isNotEmpty(ho.getNumber())) {
						val = ho.getNumber();
					}
				} else if (cell != null) {
					val = cell.getValue();
				}

				valMap.put(colNum,val);

				// A row counts as data when any column holds a non-empty string form.
				isExitData = valMap.entrySet().stream().anyMatch(e -> e.getValue() != null && StringUtils.isNotEmpty(e.getValue().toString()));
			}

			if (isExitData) {
				for (Map.Entry<String, Object> entry : valMap.entrySet()) {
					String k = entry.getKey();
					Object v = entry.getValue();
					// Only null counts as missing; if the field bean is not found, the check still
					// stops but adds no message.
					if ( v == null && mustInputFields.contains(k)) {
						//检查必录项
						FieldBean fieldBean = fieldBeanMap.get(k);
						if (fieldBean != null) {
							vr.addVerifyMsg(String.format(ResManager.loadKDString("数据区域【%1$s】中的字段【%2$s】是必录项，请补充完整信息后再保存。","MDDataHandlerServiceImpl_2","epm-emr-formplugin"),
									rangeModel.getAreaRangeStr(),
									String.join("|",
											fieldBean.getNumber(),
											fieldBean.getName())));
						}
						return vr;
					}

					// 字段数据类型校验
					if (v != null) {
						try {
							// Type errors from the conversion are turned into a message instead of
							// an exception.
							v = getValveFromCell(relationModel.getFieldBeanMap(), k, v, rangeModel.getAreaRangeStr());
							if (uniqueCheckNums.contains(k)) {// 是否是唯一值的字段
								uniqueVals.add(v);
							}
						} catch (Exception e) {
							vr.addVerifyMsg(e.getMessage());
							return vr;
						}
					}
				}
				if(CollectionUtils.isNotEmpty(uniqueVals)) {
					Integer index;
					// Row numbers are shown one-based, so duplicates at indices 3 and 7 are
					// reported as rows 4 and 8.
					if ((index = rowMaps.get(uniqueVals)) != null) {
						vr.addVerifyMsg(String.format(ResManager.loadKDString("数据区域【%1$s】存在重复行：行%2$s，行%3$s；请调整。","MDDataHandlerServiceImpl_3","epm-emr-formplugin"),
								rangeModel.getAreaRangeStr(),
								index + 1,
								i + 1));
						return vr;
					} else {
						rowMaps.put(uniqueVals,i);
					}
				}
			}
		}

		return vr;
	}





	

}
