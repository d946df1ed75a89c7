package kd.epm.emr.formplugin.template;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.ITemplateModel;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.arearangedim.IRowColDimensionEntry;
import kd.epm.emr.business.template.areasetting.DataAreaSetting;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.emr.business.template.headerarea.HeaderInfo;
import kd.epm.emr.business.template.headerarea.HeaderObject;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.pagedim.IPageDimensionEntry;
import kd.epm.emr.business.template.partition.IRowColPartition;
import kd.epm.emr.business.template.quote.QuoteTypeEnum;
import kd.epm.emr.business.template.relation.RelationAreaInfo;
import kd.epm.emr.common.spread.command.rangedefined.CellArea;
import kd.epm.emr.common.spread.command.style.AreasStyle;
import kd.epm.emr.common.spread.command.style.CellStyleInfo;
import kd.epm.emr.common.spread.control.ISpreadContainer;
import kd.epm.epbs.common.model.IBaseEntry;
import kd.epm.epbs.common.model.PropertyEntry;
import kd.epm.epbs.common.model.bean.relation.FieldBean;
import kd.epm.epbs.common.model.bean.relation.RelationDimBean;
import kd.epm.epbs.common.model.bean.relation.RelationModelBean;
import kd.epm.epbs.common.model.bean.relation.RelationTypeEnum;
import kd.epm.epbs.common.util.Pair;
import kd.epm.epbs.formplugin.ICommunicateBtwForm;
import kd.epm.epbs.formplugin.pageinteraction.MainPage;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractTemplateProcessPlugin<T extends TemplateInfo> extends AbstractTemplateBasePlugin<T>
		implements BeforeF7SelectListener, AfterF7SelectListener, ITemplateOpenPage, ITemplateDynamicPage, ICommunicateBtwForm, MainPage {

    protected void refreshHeaderDisplays(IDataAreaSetting dataAreaSetting) {
		if (dataAreaSetting == null) {
            return;
        }

        List<IFloatInfo> floatInfos = dataAreaSetting.getFloatInfos();
        Map<Integer,IFloatInfo> rowFloats = new HashMap<>(16);
        Map<Integer,IFloatInfo> colFloats = new HashMap<>(16);
        if (floatInfos != null) {
            for (IFloatInfo floatInfo : floatInfos) {
                // A float info goes into the row map when it has a row offset, and only otherwise
                // into the column map. An offset of 0 is valid. If two infos share an offset, the
                // later one replaces the earlier one.
                if (floatInfo.getRow_offset() >= 0) {
                    rowFloats.put(floatInfo.getRow_offset(),floatInfo);
                } else if (floatInfo.getCol_offset() >= 0) {
                    colFloats.put(floatInfo.getCol_offset(),floatInfo);
                }
            }
        }
        // When there is no relation area, an empty map is used, so the header refresh below never
        // needs a null check on scopes.
        Map<String,IPageDimensionEntry> scopesMap = new HashMap<>(16);
		if (dataAreaSetting.getRelationAreaInfo() != null) {
            scopesMap = dataAreaSetting.getRelationAreaInfo().getMemberScopes();
        }
        // Names must be filled in before member properties are looked up, because properties read
        // the member numbers from the dimension headers.
        refreshHeaderDisplays(dataAreaSetting.getRowHeaders(),rowFloats,scopesMap);
        refreshHeaderDisplays(dataAreaSetting.getColHeaders(),colFloats,scopesMap);

        refreshMemberProperties(dataAreaSetting.getRowHeaders());
        refreshMemberProperties(dataAreaSetting.getColHeaders());
    }

    /**
     * Fills the property header cells from the members of the dimension they point to, keeping
     * them aligned by index with that dimension's header objects. Dimension headers with no
     * property header pointing to them are skipped.
     */
    protected void refreshMemberProperties(List<IHeaderInfo> headerInfos) {
		if (CollectionUtils.isNotEmpty(headerInfos)) {
            Map<String,Map<String,IHeaderInfo>> propHeadersMap = new HashMap<>(16);
            Map<String,Set<Integer>> memIndexes = new HashMap<>(16);
            Set<String> dimsWithProp = new HashSet<>(16);
            List<IHeaderInfo> dimHeaders = new LinkedList<>();
            for (IHeaderInfo headerInfo : headerInfos) {
                if ("Property".equals(headerInfo.getType()) && headerInfo.getRefDimension() != null) {
                    dimsWithProp.add(headerInfo.getRefDimension());
                    Map<String, IHeaderInfo> ph = propHeadersMap.computeIfAbsent(headerInfo.getRefDimension(), f->new HashMap<>());
                    ph.put(headerInfo.getNumber(),headerInfo);
                } else if (headerInfo.isDimension()) {
                    dimHeaders.add(headerInfo);
                    List<IHeaderObject> headerObjects = headerInfo.getHeaderObjects();
                    // Only the indexes of non-null members are recorded. Null slots leave the
                    // matching property cells untouched.
                    Set<Integer> indexes = new HashSet<>(16);
                    for (int i = 0; i < headerObjects.size(); i++) {
                        if (headerObjects.get(i) != null) {
                            indexes.add(i);
                        }
                    }
                    memIndexes.put(headerInfo.getNumber(),indexes);
                }
            }
            //remove dim without prop
			dimHeaders.removeIf(e -> !dimsWithProp.contains(e.getNumber()));

            for (IHeaderInfo headerInfo : dimHeaders) {
                updateMemProps(headerInfo,memIndexes.get(headerInfo.getNumber()),propHeadersMap);
            }
        }
    }

    // update member properties
    protected void updateMemProps(IHeaderInfo dimHeader,Set<Integer> indexes,Map<String,Map<String,IHeaderInfo>> propHeadersMap) {
		// The return is silent when there are no members or no property headers for this
		// dimension.
		if (dimHeader == null || CollectionUtils.isEmpty(indexes) || MapUtils.isEmpty(propHeadersMap) ||!propHeadersMap.containsKey(dimHeader.getNumber())) return;
		String dimNumber = dimHeader.getNumber();
		List<IHeaderObject> headerObjects = dimHeader.getHeaderObjects();
		// query member property values
		Set<Pair<String,String>> viewMemNumbers = new HashSet<>(16);
		// Members are looked up in one batched query as (view number, member number) pairs.
		// Duplicate pairs collapse in the set.
		indexes.forEach(i -> {
			IHeaderObject ho = headerObjects.get(i);
			if (ho != null && ho.getNumber() != null) {
				viewMemNumbers.add(Pair.onePair(ho.getViewNumber(), ho.getNumber()));
			}
		});
		Map<String, Map<String, String>> memPropValues = getTemplateMemberService().getMemberPropValues(dimNumber, viewMemNumbers);
		Map<String,IHeaderInfo> ph = propHeadersMap.get(dimNumber);
		for (Integer i : indexes) {
			IHeaderObject ho = headerObjects.get(i);
			if (ho == null) {
				// A missing member clears the property cell at the same index in every property
				// header of this dimension, so no stale value is left behind.
				ph.forEach((k,v)->v.getHeaderObjects().set(i,null));
				continue;
			}
			// Results are keyed by member number alone. Members with the same number under
			// different views share one property map.
			Map<String, String> propValues = memPropValues.get(ho.getNumber());
			if (propValues != null) {
				for (Map.Entry<String,IHeaderInfo> entry : ph.entrySet()) {
					String  propNum = entry.getKey();
					IHeaderInfo propHeader = entry.getValue();
					if (propValues.containsKey(propNum)) {
						propHeader.getHeaderObjects().set(i,new HeaderObject(false,propNum, propValues.get(propNum), QuoteTypeEnum.PROPERTY.getValue()));
					} else {
						propHeader.getHeaderObjects().set(i,null);
					}
				}
			} else {
				ph.forEach((k,v)->v.getHeaderObjects().set(i,null));
			}
		}
    }

    protected void refreshHeaderDisplays(List<IHeaderInfo> headerInfos,Map<Integer,IFloatInfo> rowFloats,Map<String,IPageDimensionEntry> scopesMap) {
		String dimNumber = null;
        String propNumber = null;
		for (int i =0;i< headerInfos.size();i++) {
            IHeaderInfo info = headerInfos.get(i);
            if (info == null) {
                continue;
            }

            if ("Dimension".equals(info.getType())) {
                dimNumber = info.getNumber();
                IDimension dimension = getDimByNumber(dimNumber);
				if (dimension != null) {
                    //update name
					info.setName(dimension.getName());
                    if (CollectionUtils.isEmpty(info.getHeaderObjects())) {
                        continue;
                    }

                    //update member name
					for (int j = 0;j<info.getHeaderObjects().size();j++) {
                        IHeaderObject headerObject = info.getHeaderObjects().get(j);
                        // Header objects that already have a name are left alone, so only blank
                        // names are filled in here.
                        if (headerObject == null || StringUtils.isNotEmpty(headerObject.getName())) {
                            continue;
                        }
                        if (!headerObject.isFloat()) {
                            // member name
                            IBaseEntry member = getTemplateMemberService().getMemberEntry(QuoteTypeEnum.getByValule(headerObject.getType()),dimNumber,headerObject.getNumber(),headerObject.getViewNumber());
                            if (member != null) {
                                headerObject.setName(member.getName());
                            }
                        } else {
                            // Float header objects are matched to float infos by their index j in
                            // the header list, using the row or column offset map built by the
                            // caller.
                            IFloatInfo floatInfo = rowFloats.get(j);
							IRowColPartition partition;
							if (floatInfo != null && (partition = floatInfo.getPartition()) != null) {
								for (IRowColDimensionEntry dimensionEntry : partition.getRowColDimensionEntries()) {
									// More than one matching partition entry may set the name; the
									// last match is the one that stays.
									if (dimensionEntry.getDimension() != null && dimensionEntry.getDimension().getNumber().equals(dimNumber)) {
										headerObject.setName(getMembShowInfo(dimNumber, dimensionEntry));
									}
								}
                            }
                        }
                    }
                }
			} else if (StringUtils.isEmpty(info.getName()) && "Property".equals(info.getType()) && info.getNumber() != null && info.getRefDimension() != null) {
                PropertyEntry prop = getPropertyByNumber(info.getNumber());
				if (prop != null) {
                    info.setName(prop.getName());
                }
			} else if ("RelField".equals(info.getType()) && info.getNumber() != null) {
                FieldBean fieldBean =  getRelaFieldMap().get(info.getNumber());
				if (fieldBean != null) {
                    info.setName(fieldBean.getName());
					// A member scope display is built only when the field is bound to a dimension
					// and the relation area has a scope keyed by the field number.
					if (fieldBean.getDimension() != null && scopesMap.containsKey(fieldBean.getNumber())) {
                        IPageDimensionEntry pe = scopesMap.get(fieldBean.getNumber());
                        IHeaderObject ho = new HeaderObject(false,fieldBean.getNumber(),getMembShowInfo(fieldBean.getDimension().getNumber(),pe),QuoteTypeEnum.FIELD.getValue());
                        ho.setViewId(pe.getViewId());
                        ho.setNumber(pe.getViewNumber());
                        // Relation field headers keep the member scope display in slot 1 of their
                        // header objects. The list must already hold at least two entries, or set
                        // throws.
                        info.getHeaderObjects().set(1,ho);
                    }
                }
            }
        }
    }

    protected void refreshHeaderDisplays() {
		IDataAreaSetting multiAreaSetting = getMultiAreaSetting();
		if (multiAreaSetting != null) {
            refreshHeaderDisplays(multiAreaSetting);
        }
    }

    protected void setCellF7Style(IDataAreaSetting multiAreaSetting) {
		if (multiAreaSetting == null) {
            return;
        }
        CellArea dataCellArea = new CellArea(multiAreaSetting.getAreaRange());
        CellArea[] rowColSpreadArea = getRowColSpreadArea();

        RelationAreaInfo relationAreaInfo = multiAreaSetting.getRelationAreaInfo();
		if (relationAreaInfo != null) {
            //colF7CellAreas only
            getColSpreadContainer().lockCells(Collections.singletonList(rowColSpreadArea[1]));
            // Relation fields sit one per column starting at the data area's first column, so
            // colIndex advances for every listed field, even those without a relation type. That
            // keeps each F7 cell aligned with its field's column.
            int colIndex = dataCellArea.getC();
            List<CellArea> floatCellAreas = new LinkedList<>();
			for (String col : relationAreaInfo.getCols()) {
                FieldBean fb = getRelaFieldMap().get(col);
				if (fb != null && fb.getTypeEnum() != RelationTypeEnum.NOTHING) {
                    // Only row 1 of the column header grid is marked as an F7 cell. This is the
                    // same slot that refreshHeaderDisplays fills with header object index 1 for
                    // relation fields.
                    floatCellAreas.add(new CellArea(1,colIndex,1,1));
                }
                colIndex++;
            }
			//mark F7 cells and unlock them
			getColSpreadContainer().setFListCellArea(floatCellAreas,false,false);
			getColSpreadContainer().unlockCells(floatCellAreas);
        } else {
            // The row F7 area starts at the data area's first row and spans its row count, but
            // begins at column 0 and is as wide as the number of row headers.
            CellArea rowF7CellArea = new CellArea(dataCellArea.getR(),0,dataCellArea.getRc(),multiAreaSetting.getRowHeaders().size());
            CellArea colF7CellArea = new CellArea(0,dataCellArea.getC(),multiAreaSetting.getColHeaders().size(),dataCellArea.getCc());
            setCellF7Style(getRowSpreadContainer(), rowF7CellArea);
            // Relation-free areas style both header grids: the row headers cover the data rows in
            // columns 0..rowHeaders.size()-1, and the column headers cover the data columns in
            // rows 0..colHeaders.size()-1. For example, area R5C3 with 2 row headers gives the row
            // F7 area rows 5.. and columns 0..1.
            setCellF7Style(getColSpreadContainer(), colF7CellArea);
            //set float cell style
            setFloatCellStyle(multiAreaSetting, dataCellArea);

            //lock rowcol split range, unlock col or row F7 area
            getRowSpreadContainer().lockCells(Collections.singletonList(rowColSpreadArea[0]));
            getRowSpreadContainer().unlockCells(Collections.singletonList(rowF7CellArea));
            getColSpreadContainer().lockCells(Collections.singletonList(rowColSpreadArea[1]));
            getColSpreadContainer().unlockCells(Collections.singletonList(colF7CellArea));
        }
    }

    protected void setFloatCellStyle(IDataAreaSetting multiAreaSetting,CellArea dataCellArea) {
		if (multiAreaSetting.getFloatInfos() != null) {
            AreasStyle areasStyle = new AreasStyle();
            areasStyle.setStyle(new CellStyleInfo().ofBkc("#DBE5F1"));
            List<CellArea> rowFloatCellAreas = new LinkedList<>();
			List<CellArea> colFloatCellAreas = new LinkedList<>();
			for (IFloatInfo floatInfo : multiAreaSetting.getFloatInfos()) {
				// Both the start and end offsets must be set (0 or more). For example, offsets
				// 2..4 on a data area starting at row 10 style rows 12-14, a count of 3.
				if (floatInfo.getRow_offset() > -1 && floatInfo.getRowEnd_offset() > -1) {
                    int rowStart = dataCellArea.getR() + floatInfo.getRow_offset();
                    int rowCount = floatInfo.getRowEnd_offset() - floatInfo.getRow_offset() + 1;
                    rowFloatCellAreas.add(new CellArea(rowStart, 0, rowCount,multiAreaSetting.getRowHeaders().size()));
                } else if (floatInfo.getCol_offset() > -1 && floatInfo.getColEnd_offset() > -1) {
                    int colStart = dataCellArea.getC() + floatInfo.getCol_offset() ;
                    int colCount = floatInfo.getColEnd_offset() - floatInfo.getCol_offset() + 1;
                    colFloatCellAreas.add(new CellArea(0, colStart, multiAreaSetting.getColHeaders().size(),colCount));
                }
            }
			// One AreasStyle object is reused for both grids. Its range is replaced before each
			// call, so rows are styled before it is switched to columns.
			if (!rowFloatCellAreas.isEmpty()) {
                areasStyle.setRange(rowFloatCellAreas);
                getRowSpreadContainer().setCellStyle(Collections.singletonList(areasStyle));
            }
			if (!colFloatCellAreas.isEmpty()) {
                areasStyle.setRange(colFloatCellAreas);
                getColSpreadContainer().setCellStyle(Collections.singletonList(areasStyle));
            }
        }
    }
    protected void setCellF7Style(ISpreadContainer spreadContainer,CellArea cellArea,boolean clearData) {
		if (spreadContainer != null && cellArea != null) {
            AreasStyle areasStyle = new AreasStyle();
            areasStyle.setRange(Collections.singletonList(cellArea));
            areasStyle.setStyle(new CellStyleInfo().ofBkc("#66CDAA"));
            spreadContainer.setCellStyle(Collections.singletonList(areasStyle));
            //mark as F7 cells
            spreadContainer.setFListCellArea(cellArea.split(), true,false);
			if (clearData) {
                spreadContainer.updateCellValue2(cellArea.splitToCells());
            }
        }
    }
    /**
     * This overload always clears the cell data.
     */
    protected void setCellF7Style(ISpreadContainer spreadContainer,CellArea cellArea) {
        setCellF7Style(spreadContainer,cellArea,true);
    }

    /**
	 * default multi area setting
	 */
	public IDataAreaSetting defaultMultiAreaSetting(String selectorArea, ITemplateModel templateModel) {
		IDataAreaSetting multiAreaSetting = null;
        if (StringUtils.isNotEmpty(selectorArea) && templateModel != null) {
            if (isRelation()) {
                multiAreaSetting = defaultAreaSetting(selectorArea,getCurrentBizModelId());
            } else {
                multiAreaSetting = defaultAreaSetting(selectorArea,templateModel);
            }
            getSheetManager().addAreaRange(multiAreaSetting);
            cacheSheetManager();
        }
		return multiAreaSetting;
	}

    protected IDataAreaSetting defaultAreaSetting(String selectorArea,Long relModelId) {
        IDataAreaSetting areaSetting = new DataAreaSetting();
        areaSetting.setAreaRange(selectorArea);
        // At most one column header is created per selected column. Any fields beyond the
        // selection width are dropped.
        int colCount = new CellArea(selectorArea).getCc();

        RelationModelBean modelBean = getRelationModelBean(relModelId);
        areaSetting.setRelationAreaInfo(new RelationAreaInfo(modelBean.getNumber()));
        if (CollectionUtils.isNotEmpty(modelBean.getColFields())) {
            int colIndex = 0;
            Map<String, FieldBean> fm = modelBean.getFieldBeanMap();
            for (String fieldNumber : modelBean.getColFields()) {
				//skip basic data fields
				if (RelationTypeEnum.BASICDATA == fm.get(fieldNumber).getTypeEnum()) {
                    continue;
                }
                if (colIndex < colCount) {
                    RelationDimBean rd = fm.get(fieldNumber).getDimension();
                    areaSetting.getColHeaders().add(new HeaderInfo("RelField",fieldNumber,rd != null ? rd.getNumber() : null));
                    areaSetting.getRelationAreaInfo().getCols().add(fieldNumber);
                    colIndex++;
                } else {
                    break;
                }
            }
        }
        areaSetting.refresh();
        return areaSetting;
    }

	@NotNull
	private IDataAreaSetting defaultAreaSetting(String selectorArea, ITemplateModel templateModel) {
		IDataAreaSetting multiAreaSetting = new DataAreaSetting();
		multiAreaSetting.setAreaRange(selectorArea);
		// has normal table data area
		List<IDataAreaSetting> areaSettings = getSheetManager().getAreaRanges().stream().filter(e -> !e.isRelation()).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(areaSettings)) {
			// search last used table area setting then copy rows,cols headers
			IDataAreaSetting copySetting = areaSettings.get(areaSettings.size() - 1);
			List<IHeaderInfo> rowHeaders = new ArrayList<>(16);
			List<IHeaderInfo> colHeaders = new ArrayList<>(16);
			// The headers are rebuilt from id, number, name, type and reference dimension only, so
			// their header objects, meaning the member selections, are not carried over.
			copySetting.getRowHeaders().forEach(h -> rowHeaders.add(new HeaderInfo(h.getId(), h.getNumber(), h.getName(), h.getType(), h.getRefDimension())));
			copySetting.getColHeaders().forEach(h -> colHeaders.add(new HeaderInfo(h.getId(), h.getNumber(), h.getName(), h.getType(), h.getRefDimension())));

			//clone dim lists
			multiAreaSetting.setRowdims(Lists.newArrayList(copySetting.getRowdims()));
			multiAreaSetting.setColdims(Lists.newArrayList(copySetting.getColdims()));

			multiAreaSetting.setRowHeaders(rowHeaders);
			multiAreaSetting.setColHeaders(colHeaders);
			if (CollectionUtils.isNotEmpty(copySetting.getAreaViewpointmembentry())) {
				multiAreaSetting.getAreaViewpointmembentry().addAll(copySetting.getAreaViewpointmembentry());
			}
		} else {
			// default headers from templateModel dims
			List<String> rowColDims = templateModel.getRowcolDims();
			int size = rowColDims == null ? 0 : rowColDims.size();
			// >1 dim
			if (rowColDims != null && size > 1) {
				List<String> rowDims = Lists.newArrayListWithExpectedSize(1);
				List<IHeaderInfo> rowHeaders = Lists.newArrayListWithExpectedSize(1);
				List<String> colDims = Lists.newArrayListWithExpectedSize(size - 1);
				List<IHeaderInfo> colHeaders = Lists.newArrayListWithExpectedSize(size - 1);
				for (int i = 0; i < size; i++) {
					String dimNumber = rowColDims.get(i);
					HeaderInfo info = new HeaderInfo("Dimension", dimNumber);
					if (i == 0) {
						rowDims.add(dimNumber);
						rowHeaders.add(info);
					} else {
						colDims.add(dimNumber);
						colHeaders.add(info);
					}
				}

				multiAreaSetting.setRowdims(rowDims);
				multiAreaSetting.setRowHeaders(rowHeaders);
				multiAreaSetting.setColdims(colDims);
				multiAreaSetting.setColHeaders(colHeaders);
			}
		}
		return multiAreaSetting;
	}


}
