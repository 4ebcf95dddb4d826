/*
 * Imports products from the first sheet of an .xls workbook into the retail database, driven from
 * a modal SWT dialog. Opening the dialog first loads every product, grouped by barcode, and the
 * brand, unit and category name-to-id tables into in-memory maps that later lookups and inserts
 * keep current. The import button runs parseExcel, which reads the sheet in chunks of 500 rows and
 * hands each row's fifteen cell strings to paseRowDate. paseRowDate validates the cells, creates
 * missing brands, units, categories and suppliers on the spot, and decides between updating an
 * existing product and inserting a new one. parseExcel then writes product, inventory, price and a
 * stock-entry record in one transaction per row and finally reports how many rows succeeded and
 * which failed.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.util.BarCode;
import com.peldadex.mtbp.retail.client.common.util.CommonCheck;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.BaseMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBBrandMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBCategoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEnterStockMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBInventoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductPriceMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSupplierMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBUnitsMapper;
import com.peldadex.mtbp.retail.client.dao.model.BaseModel;
import com.peldadex.mtbp.retail.client.dao.model.MTRBBrand;
import com.peldadex.mtbp.retail.client.dao.model.MTRBCategory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEnterStock;
import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProductPrice;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSupplier;
import com.peldadex.mtbp.retail.client.dao.model.MTRBUnits;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 描述：导入商品界面
 * 
 */
public class UploadFileDialog {

    private Display display;
    /**
     * Modal shell that hosts the whole dialog; open() runs its event loop until the shell is
     * disposed, so open() does not return while the dialog is showing.
     */
    private Shell uploadFileShell;
    private Text templateText;
    /**
     * Holds the chosen workbook path; the import button reads whatever text is in it, so a path
     * typed by hand is used as well as one picked with the file chooser.
     */
    private Text excelPath;
    Button optionButton5;
    Button optionButton6;
    Button optionButton7;
    Button importFileButton;
    private Composite mainComposite;

    /**
     * Existing products keyed by barcode. One barcode can map to several products with different
     * names, which is why the value is a list; paseRowDate picks the entry whose name matches the
     * row, and parseExcel appends each product it inserts so later rows in the same import see it.
     */
    private Map<String, List<MTRBProduct>> productMap = new HashMap<String, List<MTRBProduct>>();
    /**
     * Maps a product id to the stock count this dialog last wrote for it.
     */
    private Map<Long, Integer> inventoryCountMap = new HashMap<Long, Integer>();
    /**
     * Brand name to brand id, filled in searchProductInfo and extended by paseRowDate whenever a
     * new brand name is inserted, so a name inserted once is reused by later rows without another
     * query.
     */
    private Map<String, Long> brandMap = new HashMap<String, Long>();
    /**
     * Unit name to unit id, kept the same way as brandMap for column 4 of the sheet.
     */
    private Map<String, Long> unitMap = new HashMap<String, Long>();
    /**
     * Category name to category id, kept the same way for column 7; unlike brands and units it is
     * loaded for the current shop rather than for the business.
     */
    private Map<String, Long> categoryMap = new HashMap<String, Long>();

    /**
     * Builds the shell only; widgets, data loading and the event loop are left to open(), which
     * must be called afterwards.
     */
    public UploadFileDialog(Display display) {
        this.display = display;
        uploadFileShell = new Shell(display, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
        uploadFileShell.setText(PropertiesUtil.getString("UploadFileDialog.shellText"));
        uploadFileShell.setLayout(new GridLayout());
        // The position is computed before pack(), from the shell's default size: centred on the
        // display's client area and then moved 150 pixels right and 200 pixels down.
        uploadFileShell.setLocation((uploadFileShell.getDisplay().getClientArea().width - uploadFileShell.getBounds().width)
                / 2 + 150,
                (uploadFileShell.getDisplay().getClientArea().height - uploadFileShell.getBounds().height) / 2 + 200);
    }

    /**
     * Builds the widgets, loads the lookup caches, shows the shell and blocks in the SWT event
     * loop until the shell is closed.
     */
    public void open() {
        Composite mainComposite = new Composite(uploadFileShell, SWT.NONE);
        // Eight grid columns: the first row is the 4-column title label plus four empty labels,
        // and the second row holds the format label, the 2-column path field and the two buttons.
        mainComposite.setLayout(new GridLayout(8, false));
        Label label1 = new Label(mainComposite, SWT.NONE);
        label1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
        label1.setText("请选择Excel文件导入数据！                           ");
        // These empty labels only fill the remaining four cells of the first row, so that the
        // format label starts a new row.
        new Label(mainComposite, SWT.NONE);
        new Label(mainComposite, SWT.NONE);
        new Label(mainComposite, SWT.NONE);
        new Label(mainComposite, SWT.NONE);
        Label label8 = new Label(mainComposite, SWT.NONE);
        label8.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        label8.setText(PropertiesUtil.getString("UploadFileDialog.templetFormatLabel"));
        excelPath = new Text(mainComposite, SWT.BORDER);
        excelPath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        selectFileButton = new Button(mainComposite, SWT.NONE);
        selectFileButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                FileDialog fileChooser = new FileDialog(uploadFileShell, SWT.OPEN);
                fileChooser.setText(PropertiesUtil.getString("UploadFileDialog.openFile"));
                String path = fileChooser.open();
                // The chooser result is kept only when the path contains "xls" anywhere; a
                // cancelled chooser returns null and leaves the field unchanged. parseExcel checks
                // the suffix again, since a folder whose name contains "xls" would also pass here.
                if ((path != null) && (path.contains("xls"))) {
                    excelPath.setText(path);
                }
            }
        });
        selectFileButton.setText(PropertiesUtil.getString("UploadFileDialog.selectFileButton"));

        importFileButton = new Button(mainComposite, SWT.NONE);
        importFileButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The path is read here, on the UI thread, into the path field that the Runnable
                // below passes to parseExcel.
                path = excelPath.getText();
                // The new thread does no work of its own: it hands parseExcel to Display.syncExec,
                // so parsing, database writes and the warning boxes all run on the UI thread while
                // this thread waits. Exceptions from parseExcel are only printed.
                WaitTaskDialog waitTaskDialog = new WaitTaskDialog(new Thread(new Runnable() {
                    public void run() {
                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                try {
                                    parseExcel(path);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }), 0);
                waitTaskDialog.doprocess();
            }
        });
        importFileButton.setText(PropertiesUtil.getString("UploadFileDialog.importFileButton"));
        // The caches must be filled before the shell opens, because parseExcel and paseRowDate
        // rely on them to tell existing products, brands, units and categories from new ones.
        searchProductInfo();
        uploadFileShell.pack();
        uploadFileShell.open();
        Display display = uploadFileShell.getDisplay();
        // Standard SWT dispatch loop; it keeps open() blocked until the shell is disposed by
        // closing the dialog.
        while (!uploadFileShell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    // 获取全部商品数据
    private void searchProductInfo() {
        // A single session serves all four queries and is closed at the end; nothing here writes,
        // so no transaction is opened.
        SqlSession session = SessionFactoryHolder.getSqlSessionFactory().openSession();
        MTRBProductMapper productMapper = session.getMapper(MTRBProductMapper.class);
        BaseMapper brandMapper = (BaseMapper) session.getMapper(MTRBBrandMapper.class);
        BaseMapper unitsMapper = (BaseMapper) session.getMapper(MTRBUnitsMapper.class);
        BaseMapper categoryMapper = (BaseMapper) session.getMapper(MTRBCategoryMapper.class);
        List<MTRBProduct> productList = productMapper.selectAllProduct();
        // Groups products by barcode: the first product seen for a barcode creates the list and
        // later ones with the same barcode are appended to it.
        for (MTRBProduct product : productList) {
            if (productMap.get(product.getBarcode()) == null) {
                List<MTRBProduct> list = new ArrayList<MTRBProduct>();
                list.add(product);
                productMap.put(product.getBarcode(), list);
            } else {
                List<MTRBProduct> list = productMap.get(product.getBarcode());
                list.add(product);
                productMap.put(product.getBarcode(), list);
            }
        }
        // Brands and units are loaded for the logged-in employee's business, while categories
        // below are loaded for the current shop.
        List<BaseModel> resultModels = (List<BaseModel>) brandMapper.selectAll(InformationHelperUtil.getEmployee()
                .getBusinessId());
        for (BaseModel baseModel : resultModels) {
            // Each combo row gives a display name and an id whose string form is parsed into a
            // Long; when two rows share a name, the later one overwrites the earlier id.
            brandMap.put(baseModel.getComboValue(), Long.parseLong(baseModel.getComboId().toString()));
        }
        resultModels = (List<BaseModel>) unitsMapper.selectAll(InformationHelperUtil.getEmployee().getBusinessId());
        for (BaseModel baseModel : resultModels) {
            unitMap.put(baseModel.getComboValue(), Long.parseLong(baseModel.getComboId().toString()));
        }
        resultModels = (List<BaseModel>) categoryMapper.selectAll(InformationHelperUtil.getCurrentShop().getShopId());
        for (BaseModel baseModel : resultModels) {
            categoryMap.put(baseModel.getComboValue(), Long.parseLong(baseModel.getComboId().toString()));
        }
        session.close();
    }

    /**
     * Looks up a unit by name within the employee's business and first listed shop and returns the
     * first match, or null when the query returns null or an empty list.
     */
    private MTRBUnits selectUnitInfoByUnitName(Long businessId, String unitName) {
        SqlSession session = SessionFactoryHolder.getSqlSessionFactory().openSession();
        MTRBUnitsMapper unitsMapper = session.getMapper(MTRBUnitsMapper.class);
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        MTRBUnits units = new MTRBUnits();
        units.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
        // The shop id of the employee's first shop is passed through its string form into an
        // Integer for the model; an employee with an empty shop list makes get(0) throw.
        units.setShopId(Integer.parseInt(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId() + ""));
        units.setUnitName(unitName);
        parameterMap.put("units", units);
        List<MTRBUnits> unitsList = unitsMapper.selectInfoByUnitsName(parameterMap);
        MTRBUnits model = null;
        if ((unitsList != null) && (unitsList.size() > 0)) {
            model = unitsList.get(0);
        }
        session.close();
        return model;
    }

    /**
     * Same lookup as selectUnitInfoByUnitName, for a category by name; returns the first match or
     * null.
     */
    private MTRBCategory selectCategoryInfoByCategoryName(Long businessId, String categoryName) {
        SqlSession session = SessionFactoryHolder.getSqlSessionFactory().openSession();
        MTRBCategoryMapper categoryMapper = session.getMapper(MTRBCategoryMapper.class);
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        MTRBCategory category = new MTRBCategory();
        category.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
        category.setShopId(Integer.parseInt(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId() + ""));
        category.setCategoryName(categoryName);
        parameterMap.put("category", category);
        List<MTRBCategory> categoryList = categoryMapper.selectInfoByCategoryName(parameterMap);
        MTRBCategory model = null;
        if ((categoryList != null) && (categoryList.size() > 0)) {
            model = categoryList.get(0);
        }
        session.close();
        return model;
    }

    /**
     * Same lookup for a supplier by name. paseRowDate calls it for every row that names a
     * supplier, since suppliers are not kept in a map.
     */
    private MTRBSupplier selectSupplierInfoBySupplierName(Long businessId, String supplierName) {
        SqlSession session = SessionFactoryHolder.getSqlSessionFactory().openSession();
        MTRBSupplierMapper supplierMapper = session.getMapper(MTRBSupplierMapper.class);
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        MTRBSupplier supplier = new MTRBSupplier();
        supplier.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
        supplier.setSupplierName(supplierName);
        supplier.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
        parameterMap.put("supplier", supplier);
        List<MTRBSupplier> supplierList = supplierMapper.selectInfoBySupplierName(parameterMap);
        MTRBSupplier model = null;
        if ((supplierList != null) && (supplierList.size() > 0)) {
            model = supplierList.get(0);
        }
        session.close();
        return model;
    }

    // 插入品牌
    private Long insertBrandName(String brandName) {
        // Inserts one brand in its own JDBC transaction, opened on the connection of a fresh
        // session, and returns the brand's id as read from the model after the insert.
        TransactionFactory transactionFactory = null;
        Transaction transaction = null;
        MTRBBrand brand = new MTRBBrand();
        try {
            // 开启事务
            transactionFactory = new JdbcTransactionFactory();
            SqlSession session = SessionFactoryHolder.getSqlSessionFactory().openSession();
            // The Transaction wraps the session's connection, so the commit, rollback and close
            // below act on that connection directly.
            transaction = transactionFactory.newTransaction(session.getConnection());
            MTRBBrandMapper brandMapper = session.getMapper(MTRBBrandMapper.class);
            brand.setBrandName(brandName);
            brand.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
            brand.setDelFlag("0");
            brand.setInsertData();
            brand.setShopId(Integer.parseInt(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId() + ""));
            // The brand is stamped with the employee's business, the first shop and a delete flag
            // of "0" before the insert.
            brandMapper.insert(brand);
            //事务提交
            transaction.commit();
            session.close();
        } catch (Exception e) {
            // On any failure the insert is rolled back and the exception is only printed; the
            // method still returns normally, with whatever id the model holds.
            if (transaction != null) {
                try {
                    transaction.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        } finally {
            try {
                if (transaction != null) {
                    // The transaction is closed on both the success and the failure path; an error
                    // while closing is only printed.
                    transaction.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // The id is only present when the insert mapper fills it in on the model; paseRowDate
        // stores this value in brandMap as it is.
        return brand.getBrandId();
    }

    // 插入分类
    private Long insertCategoryName(String categoryName) {
        // Same pattern as insertBrandName for a category, except that create and update times and
        // users are set here from the current time and the employee's user id.
        TransactionFactory transactionFactory = null;
        Transaction transaction = null;
        MTRBCategory category = new MTRBCategory();
        try {
            // 开启事务
            transactionFactory = new JdbcTransactionFactory();
            SqlSession session = SessionFactoryHolder.getSqlSessionFactory().openSession();
            transaction = transactionFactory.newTransaction(session.getConnection());
            MTRBCategoryMapper categoryMapper = session.getMapper(MTRBCategoryMapper.class);
            category.setCategoryName(categoryName);
            category.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
            category.setDelFlag("0");
            category.setCreateTime(new Date());
            category.setCreateUserId(InformationHelperUtil.getEmployee().getUserId());
            category.setUpdateTime(new Date());
            category.setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());
            category.setShopId(Integer.parseInt(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId() + ""));
            categoryMapper.insert(category);
            transaction.commit();
            session.close();
        } catch (Exception e) {
            if (transaction != null) {
                try {
                    transaction.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        } finally {
            try {
                if (transaction != null) {
                    transaction.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return category.getCategoryId();
    }

    // 插入供应商
    private Long insertSupplierName(String supplierName) {
        // Same pattern for a supplier; the shop id is set from the first shop without the Integer
        // conversion used for brands, units and categories.
        TransactionFactory transactionFactory = null;
        Transaction transaction = null;
        MTRBSupplier supplier = new MTRBSupplier();
        try {
            // 开启事务
            transactionFactory = new JdbcTransactionFactory();
            SqlSession session = SessionFactoryHolder.getSqlSessionFactory().openSession();
            transaction = transactionFactory.newTransaction(session.getConnection());
            MTRBSupplierMapper supplierMapper = session.getMapper(MTRBSupplierMapper.class);
            supplier.setSupplierName(supplierName);
            supplier.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
            supplier.setDelFlag("0");
            supplier.setCreateTime(new Date());
            supplier.setCreateUserId(InformationHelperUtil.getEmployee().getUserId());
            supplier.setUpdateTime(new Date());
            supplier.setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());
            supplier.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
            supplierMapper.insert(supplier);
            transaction.commit();
            session.close();
        } catch (Exception e) {
            if (transaction != null) {
                try {
                    transaction.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        } finally {
            try {
                if (transaction != null) {
                    transaction.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return supplier.getSupplierId();
    }

    // 插入单位
    private Long insertUnitName(String unitName) {
        // Same pattern as insertBrandName for a unit, returning the id left on the model after the
        // insert.
        TransactionFactory transactionFactory = null;
        Transaction transaction = null;
        MTRBUnits units = new MTRBUnits();
        try {
            // 开启事务
            transactionFactory = new JdbcTransactionFactory();
            SqlSession session = SessionFactoryHolder.getSqlSessionFactory().openSession();
            transaction = transactionFactory.newTransaction(session.getConnection());
            MTRBUnitsMapper unitMapper = session.getMapper(MTRBUnitsMapper.class);
            units.setUnitName(unitName);
            units.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
            units.setDelFlag("0");
            units.setInsertData();
            units.setShopId(Integer.parseInt(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId() + ""));
            unitMapper.insert(units);
            transaction.commit();
            session.close();
        } catch (Exception e) {
            if (transaction != null) {
                try {
                    transaction.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        } finally {
            try {
                if (transaction != null) {
                    transaction.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return units.getUnitId();
    }

    // 判断是否为整数

    public static boolean isInteger(String str) {
        // Optional sign followed by any number of digits, so "-12" and "+7" match; because the
        // digit run may be empty, "" and a lone "-" match too.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    // 判断是否为浮点数
    public static boolean isDouble(String str) {
        // Optional sign followed by any mix of digits and dots, for example "3.50" or "-.5"; the
        // empty string also matches.
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
    }

    // (dd-MMMMM-yyyy)
    private String getDateCellValue(String input) {
        // Turns day-month-year text into "yyyy-MM-dd", returning "" when the input is blank or
        // cannot be turned into a date. Example: "05-三月-2020" gives "2020-03-05".
        if (StringUtils.isBlank(input)) {
            return "";
        }
        String dateCellValue = "";
        try {
            // The day part is kept as written, so its width passes through unchanged into the
            // result.
            String[] stringInput = input.split("-");
            // The third part must be exactly four characters; otherwise dateCellValue stays "" and
            // the check below rejects it.
            if ((stringInput.length >= 3) && stringInput[2].length() == 4) {
                dateCellValue = stringInput[2] + "-" + getMonthCellValue(stringInput[1]) + "-" + stringInput[0];
            }
            // A null from CommonUtil.getDateTime is treated as not a date, which also covers month
            // names that getMonthCellValue does not know.
            if (CommonUtil.getDateTime(dateCellValue) == null) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return dateCellValue;
    }

    // 获取月
    private String getMonthCellValue(String cell) {
        // Maps the twelve Chinese month names to two-digit numbers, "一月" to "01" through "十二月" to
        // "12"; any other text gives "".
        String monthCellValue = "";
        if (cell.equals("一月")) {
            monthCellValue = "01";
        } else if (cell.equals("二月")) {
            monthCellValue = "02";
        } else if (cell.equals("三月")) {
            monthCellValue = "03";
        } else if (cell.equals("四月")) {
            monthCellValue = "04";
        } else if (cell.equals("五月")) {
            monthCellValue = "05";
        } else if (cell.equals("六月")) {
            monthCellValue = "06";
        } else if (cell.equals("七月")) {
            monthCellValue = "07";
        } else if (cell.equals("八月")) {
            monthCellValue = "08";
        } else if (cell.equals("九月")) {
            monthCellValue = "09";
        } else if (cell.equals("十月")) {
            monthCellValue = "10";
        } else if (cell.equals("十一月")) {
            monthCellValue = "11";
        } else if (cell.equals("十二月")) {
            monthCellValue = "12";
        }
        return monthCellValue;
    }

    Button selectFileButton;
    Combo comboBox3;
    Combo comboBox4;
    Combo comboBox2;
    Button optionButton2;
    Button optionButton3;
    Button optionButton4;
    Button optionButton1;

    /**
     * Path captured by the import button on the UI thread and handed to parseExcel.
     */
    private String path;


    /**
     * Reads the first sheet, validates and stores each data row, and shows one warning box with
     * the outcome. Row 0 is treated as the title row and is never imported.
     */
    private void parseExcel(String path) throws Exception {

        // A blank path only shows a warning; nothing is read or written.
        if (StringUtils.isBlank(path)) {
            CommonUtil.showWarnMessage(72, "警告", PropertiesUtil.getString("UploadFileDialog.selectImportFile"));
        } else {
            int i, j;
            // Only names ending in "xls" are accepted, such as "goods.xls"; "goods.xlsx" ends in
            // "lsx" and is rejected, which matches HSSFWorkbook reading only the older binary
            // format.
            if (!path.substring(path.length() - 3, path.length()).equals("xls")) {
                CommonUtil.showWarnMessage(72, "警告", PropertiesUtil.getString("UploadFileDialog.fileFormatError"));
            } else {
                // The input stream is used only to build the POI file system and the workbook.
                InputStream input = new BufferedInputStream(new FileInputStream(path));// 建立输入流

                POIFSFileSystem fs = new POIFSFileSystem(input);
                HSSFWorkbook wb = new HSSFWorkbook(fs);// 读取Excel工作薄
                HSSFRow row;
                int flag = 0;
                // Rows are read in chunks of batchSize, but each row is still written in its own
                // transaction; the chunking only limits how many rows' cell strings are held in
                // rowList at once.
                Integer batchSize = 500; // 分批次查询数据
                // 只处理第一个Sheet
                for (i = 0; i < 1; i++) {
                    // The loop runs once with i = 0, and the return at its end leaves the method,
                    // so other sheets are ignored.
                    HSSFSheet st = wb.getSheetAt(i);

                    // getLastRowNum is the zero-based index of the last row, so a value below 1
                    // means the sheet has at most the title row; the import stops with a template
                    // warning.
                    if (st.getLastRowNum() < 1) {
                        CommonUtil.showWarnMessage(72, "警告", PropertiesUtil.getString("UploadFileDialog.modelFormatError"));
                        return;
                    }
                    int lastNum = st.getLastRowNum();
                    int size;// 每批次批量处理商品单元行数
                    int time = 0;// 分批次批量处理商品单元次数

                    // lastNum is also the number of data rows below the title. Fewer than
                    // batchSize rows fit in one chunk of lastNum rows.
                    if (lastNum < batchSize) {
                        size = lastNum;
                        time = 1;
                    } else {
                        // Otherwise the chunk count rounds up. Example: lastNum 1203 gives 1203 /
                        // 500 = 2, and since 1203 > 1000 one more is added, so 3 chunks.
                        time = lastNum / batchSize;
                        if (lastNum > (batchSize * time)) {
                            time = time + 1;
                        }
                    }

                    Integer errorCount = 0; // 导入失败的商品数据行数

                    String errorStr = "";

                    // In the 1203-row example the chunks cover sheet rows 1 to 500, 501 to 1000
                    // and 1001 to 1203, the last one with size 1203 − 1000 = 203.
                    for (int times = 1; times <= time; times++) {
                        if (lastNum < (batchSize * times)) {
                            size = lastNum - (batchSize * (times - 1));
                        } else {
                            size = batchSize;
                        }
                        int a = 0;// 需要处理结束条件单元格行数
                        List<List<Object>> rowList = new ArrayList<List<Object>>();
                        List<Integer> rowNoList = new ArrayList<Integer>();
                        for (j = 1; j <= size; j++) {// Excel中行(titleRow:标题)
                            if (times > 1) {
                                // The literal 500 must equal batchSize for the row index to line
                                // up with the chunk sizes above; in chunk 2, j = 1 reads sheet row
                                // 501.
                                a = j + (500 * (times - 1));
                            } else {
                                a = j;
                            }
                            // Rows that POI holds no record for come back as null and are skipped
                            // without being counted as errors.
                            row = st.getRow(a);
                            if (row != null) {
                                List<Object> cellList = new ArrayList<Object>();
                                Object value = null;
                                // Cells 0 to 14 are always read, so every row list has exactly
                                // fifteen entries, with null for missing cells, and paseRowDate
                                // indexes it by position.
                                int k = 14;
                                for (int p = 0; p <= k; p++) {
                                    HSSFCell cell = row.getCell(p);
                                    if (cell == null) {
                                        value = null;
                                    } else {
                                        // Values come from HSSFCell.toString, so numeric cells
                                        // arrive as text such as "12.0" or in exponent form, which
                                        // paseRowDate normalizes.
                                        value = cell.toString();
                                    }
                                    cellList.add(value);

                                }

                                rowList.add(cellList);
                                rowNoList.add(a);
                            }

                        }

                        if (rowList != null && rowList.size() > 0) {
                            // rowNoList.get(k) is the sheet row index of rowList.get(k);
                            // paseRowDate receives it minus one and adds the one back itself.
                            for (int k = 0; k < rowList.size(); k++) {
                                // 处理行数据
                                Map<String, Object> rowMap = paseRowDate(rowList.get(k), rowNoList.get(k) - 1);
                                if (rowMap.get("errorCount") != null) {
                                    // errorCount counts failed rows: a row with both a blank
                                    // barcode and a blank name adds 1.
                                    errorCount = (Integer) errorCount + 1;
                                    errorStr = errorStr + rowMap.get("errorStr");
                                } else {
                                    // These entries exist only in a successful result map; an
                                    // error map carries just errorCount and errorStr.
                                    Boolean isInsert = (Boolean) rowMap.get("isInsert");
                                    MTRBProduct product = (MTRBProduct) rowMap.get("product");
                                    MTRBInventory inventory = (MTRBInventory) rowMap.get("inventory");
                                    MTRBProductPrice productPrice = (MTRBProductPrice) rowMap.get("productPrice");
                                    MTRBEnterStock enterStock = (MTRBEnterStock) rowMap.get("enterStock");
                                    TransactionFactory transactionFactory = null;
                                    Transaction transaction = null;
                                    try {
                                        // Each valid row gets its own session and transaction, so
                                        // a failing row is rolled back alone and earlier rows stay
                                        // committed.
                                        transactionFactory = new JdbcTransactionFactory();
                                        SqlSession session = SessionFactoryHolder.getSqlSessionFactory().openSession();
                                        transaction = transactionFactory.newTransaction(session.getConnection());
                                        MTRBProductMapper productMapper = session.getMapper(MTRBProductMapper.class);
                                        MTRBInventoryMapper inventoryMapper = session.getMapper(MTRBInventoryMapper.class);
                                        MTRBProductPriceMapper priceMapper = session.getMapper(MTRBProductPriceMapper.class);
                                        // The product is inserted first because its generated id
                                        // is then copied onto the stock entry, inventory and price
                                        // records.
                                        if (isInsert) {
                                            productMapper.insert(product);
                                            // The new product joins the barcode cache, so a later
                                            // row in this file with the same barcode and name
                                            // updates it instead of inserting another product.
                                            if (productMap.get(product.getBarcode()) == null) {
                                                List<MTRBProduct> list = new ArrayList<MTRBProduct>();
                                                list.add(product);
                                                productMap.put(product.getBarcode(), list);
                                            } else {
                                                List<MTRBProduct> list = productMap.get(product.getBarcode());
                                                list.add(product);
                                                productMap.put(product.getBarcode(), list);
                                            }
                                            enterStock.setProductId(product.getProductId());
                                            inventory.setProductId(product.getProductId());
                                            inventoryMapper.insert(inventory);
                                            productPrice.setProductId(product.getProductId());
                                            priceMapper.insert(productPrice);
                                        } else {
                                            // For an existing product the inventory and price rows
                                            // are updated by product id, and the stock-entry
                                            // record takes the cached product's id.
                                            productMapper.updateByPrimaryKeySelective(product);
                                            inventoryMapper.updateByProductId(inventory);
                                            priceMapper.updateByProductid(productPrice);
                                            enterStock.setProductId(product.getProductId());
                                        }
                                        // 入库记录，与商品写在同一事务中
                                        session.getMapper(MTRBEnterStockMapper.class).insert(enterStock);
                                        // The stock entry is inserted in the same transaction as
                                        // the product changes, so both commit or roll back
                                        // together.
                                        transaction.commit();
                                        // The count is recorded only after a successful commit. On
                                        // insert it is the imported count; on update it is the
                                        // total paseRowDate computed. Example: a product imported
                                        // with 5 and then again with 3 holds 5 and then 8 in this
                                        // map.
                                        inventoryCountMap.put(product.getProductId(), inventory.getInventoryCount());
                                        session.close();
                                    } catch (Exception e) {
                                        // A database failure counts as one failed row and records
                                        // its one-based sheet row number, the sheet index plus
                                        // one.
                                        errorCount = errorCount + 1;
                                        errorStr = errorStr + (rowNoList.get(k) + 1) + ",";
                                        if (transaction != null) {
                                            try {
                                                transaction.rollback();
                                            } catch (SQLException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            if (transaction != null) {
                                                transaction.close();
                                            }
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                    }
                    if (errorCount > 0) {
                        // errorStr always ends with a comma, which is cut off before the row
                        // numbers are shown.
                        String str = errorStr.substring(0, errorStr.length() - 1);
                        // The success figure is lastRowNum minus errorCount. With 1203 data rows
                        // and 3 failed rows it reports 1200.
                        CommonUtil.showWarnMessage(72, "警告", "成功导入：" + (st.getLastRowNum() - (Integer) errorCount) + "条。"
                                + "失败导入：" + errorCount + "条" + "（行数：" + str + "）");
                    } else {
                        CommonUtil.showWarnMessage(72, "警告", "成功导入：" + (st.getLastRowNum() - (Integer) errorCount) + "条。");
                    }
                    return;

                }
            }
        }

    }

    private Map<String, Object> paseRowDate(List<Object> productCellList, int No_) throws ParseException {
        // The caller passed the sheet row index minus one, so No_ is the sheet row index again;
        // errors record No_ + 1, the row number as the spreadsheet displays it. Example: sheet
        // index 4 is recorded as "5,".
        No_ = No_ + 1;
        MTRBProduct product = new MTRBProduct();
        MTRBInventory inventory = new MTRBInventory();
        MTRBEnterStock enterStock = new MTRBEnterStock();
        MTRBProductPrice productPrice = new MTRBProductPrice();
        // format parses the "yyyy-MM-dd" text from getDateCellValue; format2 builds the purchase
        // batch value from the current time down to the second.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");
        /** 错误数量 */
        int errorCount = 0;
        /** 错误条目 */
        String errorStr = "";

        String barcode = null;
        String productName = null;
        BigDecimal enterPrice = null;
        BigDecimal salePrice = null;

        // Column layout: 0 barcode, 1 name, 2 brand, 3 stock count, 4 unit, 5 specification, 6
        // supplier, 7 category, 8 purchase price, 9 sale price, 10 production date, 11 guarantee
        // period, 12 guarantee unit, 13 expiry date, 14 comment.
        if (productCellList.get(0) != null) {
            barcode = String.valueOf(productCellList.get(0));

        }
        if (productCellList.get(1) != null) {
            productName = String.valueOf(productCellList.get(1));

        }
        // isInsert decides the write path in parseExcel and which fields are filled below;
        // storeBarcode is used only for inserts.
        int isExist = 0;
        boolean isInsert = false;
        List<MTRBProduct> productCellArrayList;
        String storeBarcode = "";
        Integer inventoryCount = 0;
        Long brandId = null;

        Long unitId = null;

        String specification = null;
        if (productCellList.get(5) != null) {
            specification = String.valueOf(productCellList.get(5));
        }
        String supplierName = null;
        if (productCellList.get(6) != null) {
            supplierName = String.valueOf(productCellList.get(6));

        }
        Long categoryId = null;

        String strCellValue = null;
        Date productionDate = null;
        String productionDateStr = null;
        if (productCellList.get(10) != null) {
            productionDateStr = String.valueOf(productCellList.get(10));
        }
        Integer guaranteePeriod = null;
        String guaranteePeriodStr = null;
        if (productCellList.get(11) != null) {
            guaranteePeriodStr = String.valueOf(productCellList.get(11));
        }
        String guaranteeUnit = null;
        if (productCellList.get(12) != null) {
            guaranteeUnit = String.valueOf(productCellList.get(12));
        }
        Date expiredDate = null;
        String expiredDateStr = null;
        if (productCellList.get(13) != null) {
            expiredDateStr = String.valueOf(productCellList.get(13));
        }

        String comment = null;
        if (productCellList.get(14) != null) {
            comment = String.valueOf(productCellList.get(14));
        }
        // Numeric barcodes can come back in exponent form; BigDecimal turns them back into digits,
        // so "6.901234567892E12" becomes "6901234567892".
        if (barcode != null && barcode.matches("^\\d+(\\.\\d+)?E\\d+$")) {
            barcode = new BigDecimal(barcode).toPlainString();
        }
        // Drops a decimal part such as the ".0" on "123.0", so numeric cells match barcodes stored
        // as plain digits; this has to run before the cache lookup below.
        if (barcode != null && barcode.indexOf(".") > 0) {
            barcode = barcode.substring(0, barcode.indexOf("."));
        }
        // An existing product is matched only when both the barcode and the product name equal
        // those of a cached product.
        if (productMap.get(barcode) != null) {
            productCellArrayList = productMap.get(barcode);
            for (MTRBProduct product1 : productCellArrayList) {
                if (product1.getProductName().equals(productName)) {
                    isExist = 1;
                    product = product1;
                    isInsert = false;
                    break;
                }
            }
            if (isExist == 0) {
                isInsert = true;
                // Same barcode but a new name inserts a separate product, which gets a store
                // barcode from BarCode.GenerateBarCodeByDate instead of the sheet barcode.
                storeBarcode = BarCode.GenerateBarCodeByDate(null);
            }
        } else {
            // An unknown barcode inserts a new product whose store barcode is the sheet barcode
            // itself.
            storeBarcode = barcode;
            isInsert = true;
        }
        // Every column is checked and every failed check adds to errorCount, so a row is rejected
        // only after all fifteen columns have been examined.
        for (int i = 0; i < productCellList.size(); i++) {
            if (i == 0) {
                if (StringUtils.isNotBlank(barcode)) {
                    // A barcode longer than 15 characters, or a blank one, fails the row. The
                    // length is checked after the part after the dot is removed.
                    if (barcode.length() > 15) {
                        errorCount++;
                        errorStr = errorStr + (No_ + 1) + ",";
                    } else if (barcode.indexOf(".") > 0) {
                        barcode = barcode.substring(0, barcode.indexOf("."));
                    }

                } else if (!StringUtils.isNotBlank(barcode)) {
                    errorCount++;
                    errorStr = errorStr + (No_ + 1) + ",";
                }
            } else if (i == 1) {
                if (StringUtils.isNotBlank(productName)) {
                    if (productName.length() > 50) {
                        errorCount++;
                        errorStr = errorStr + (No_ + 1) + ",";
                    }
                } else if (!StringUtils.isNotBlank(productName)) {
                    errorCount++;
                    errorStr = errorStr + (No_ + 1) + ",";
                }
            } else if (i == 2) {
                strCellValue = null;
                if (productCellList.get(i) != null) {
                    strCellValue = String.valueOf(productCellList.get(i));
                }
                // A blank brand leaves brandId null; an unknown name of at most 50 characters is
                // inserted right away in its own transaction and cached.
                if (StringUtils.isNotBlank(strCellValue)) {
                    if (brandMap.get(strCellValue) == null) {
                        if (strCellValue.length() > 50) {
                            errorCount++;
                            errorStr = errorStr + (No_ + 1) + ",";
                        } else {
                            // This insert commits on its own, so the new brand stays saved and
                            // cached even if a later column fails this row.
                            brandId = insertBrandName(strCellValue);
                            brandMap.put(strCellValue, brandId);
                        }

                    } else {
                        brandId = brandMap.get(strCellValue);
                    }
                } else {
                    brandId = null;
                }
            } else if (i == 3) {
                strCellValue = null;
                if (productCellList.get(i) != null) {
                    strCellValue = String.valueOf(productCellList.get(i));
                }
                if (StringUtils.isNotBlank(strCellValue)) {
                    // Only the part before the dot is parsed, so a numeric cell "12.0" gives a
                    // count of 12; a blank count fails the row.
                    if (strCellValue.indexOf(".") > 0) {
                        inventoryCount = Integer.parseInt(strCellValue.substring(0, strCellValue.indexOf(".")));
                    }
                } else if (!StringUtils.isNotBlank(strCellValue)) {
                    errorCount++;
                    errorStr = errorStr + (No_ + 1) + ",";
                }
            } else if (i == 4) {
                strCellValue = null;
                if (productCellList.get(i) != null) {
                    strCellValue = String.valueOf(productCellList.get(i));
                }
                if (StringUtils.isNotBlank(strCellValue)) {
                    // Units follow the same rule as brands: blank gives null, and an unknown name
                    // of up to 50 characters is inserted and cached at once.
                    if (unitMap.get(strCellValue) == null) {
                        if (strCellValue.length() > 50) {
                            errorCount++;
                            errorStr = errorStr + (No_ + 1) + ",";
                        } else {
                            unitId = insertUnitName(strCellValue);
                            unitMap.put(strCellValue, unitId);
                        }
                    } else {
                        unitId = unitMap.get(strCellValue);
                    }
                } else {
                    unitId = null;
                }
            } else if (i == 5) {
                if (StringUtils.isNotBlank(specification)) {
                    if (specification.length() > 50) {
                        errorCount++;
                        errorStr = errorStr + (No_ + 1) + ",";
                    }
                }
            } else if (i == 6) {
                // Supplier names over 100 characters fail the row; a blank one becomes null so no
                // supplier is looked up later.
                if (StringUtils.isNotBlank(supplierName)) {
                    if (supplierName.length() > 100) {
                        errorCount++;
                        supplierName = null;
                        errorStr = errorStr + (No_ + 1) + ",";
                    }
                } else {
                    supplierName = null;
                }
            } else if (i == 7) {
                strCellValue = null;
                if (productCellList.get(7) != null) {
                    strCellValue = String.valueOf(productCellList.get(7));
                }
                if (StringUtils.isNotBlank(strCellValue)) {
                    // Categories follow the same rule as brands and units, for column 7.
                    if (categoryMap.get(strCellValue) == null) {
                        if (strCellValue.length() > 50) {
                            errorCount++;
                            errorStr = errorStr + (No_ + 1) + ",";
                        } else {
                            categoryId = insertCategoryName(strCellValue);
                            categoryMap.put(strCellValue, categoryId);
                        }
                    } else {
                        categoryId = categoryMap.get(strCellValue);
                    }
                } else {
                    categoryId = null;
                }
            } else if (i == 8) {
                strCellValue = null;
                if (productCellList.get(8) != null) {
                    strCellValue = String.valueOf(productCellList.get(8));
                }
                if (StringUtils.isNotBlank(strCellValue)) {
                    // Prices must pass CommonCheck.checkMoney; a blank price defaults to zero
                    // instead of failing the row.
                    if (CommonCheck.checkMoney(strCellValue)) {
                        enterPrice = new BigDecimal(strCellValue);
                    } else {
                        errorCount++;
                        errorStr = errorStr + (No_ + 1) + ",";
                    }
                } else {
                    enterPrice = new BigDecimal("0");
                }
            } else if (i == 9) {
                strCellValue = null;
                if (productCellList.get(9) != null) {
                    strCellValue = String.valueOf(productCellList.get(9));
                }
                if (StringUtils.isNotBlank(strCellValue)) {
                    if (CommonCheck.checkMoney(strCellValue)) {
                        salePrice = new BigDecimal(strCellValue);
                    } else {
                        errorCount++;
                        errorStr = errorStr + (No_ + 1) + ",";
                    }
                } else {
                    salePrice = new BigDecimal("0");
                }
            } else if (i == 10) {
                if (StringUtils.isNotBlank(productionDateStr)) {
                    // A date that getDateCellValue cannot convert fails the row; a blank date is
                    // allowed and stays null.
                    if (getDateCellValue(productionDateStr).equals("")) {
                        errorCount++;
                        errorStr = errorStr + (No_ + 1) + ",";
                    } else {
                        productionDate = format.parse(getDateCellValue(productionDateStr));
                    }
                }

            } else if (i == 11) {
                // A numeric cell such as "30.0" is cut to "30" before the length check with limit
                // 5; text without a dot is checked as it is.
                if (StringUtils.isNotBlank(guaranteePeriodStr) && guaranteePeriodStr.indexOf(".") > 0) {
                    int k = guaranteePeriodStr.indexOf(".");
                    if (CommonCheck.checkIntegerLength(guaranteePeriodStr.substring(0, k), 5)) {
                        guaranteePeriod = Integer.parseInt(guaranteePeriodStr.substring(0, k));
                    } else {
                        errorCount++;
                        errorStr = errorStr + (No_ + 1) + ",";
                    }
                } else if (StringUtils.isNotBlank(guaranteePeriodStr)) {
                    if (CommonCheck.checkIntegerLength(guaranteePeriodStr, 5)) {
                        guaranteePeriod = Integer.parseInt(guaranteePeriodStr);
                    } else {
                        errorCount++;
                        errorStr = errorStr + (No_ + 1) + ",";
                    }
                }
            } else if (i == 12) {
                if (StringUtils.isNotBlank(guaranteeUnit)) {
                    if (guaranteeUnit.length() > 5) {
                        errorCount++;
                        guaranteeUnit = null;
                        errorStr = errorStr + (No_ + 1) + ",";
                    }
                } else {
                    guaranteeUnit = null;
                }

            } else if (i == 13) {
                if (StringUtils.isNotBlank(expiredDateStr)) {
                    if (getDateCellValue(expiredDateStr).equals("")) {
                        errorCount++;
                        errorStr = errorStr + (No_ + 1) + ",";
                    } else {
                        expiredDate = format.parse(getDateCellValue(expiredDateStr));
                    }
                }

            } else if (i == 14) {
                if (StringUtils.isNotBlank(comment)) {
                    if (comment.length() > 100) {
                        errorCount++;
                        errorStr = errorStr + (No_ + 1) + ",";
                    }
                }
            }
        }
        // Cross-checks production date, guarantee period and unit, and expiry date through
        // CommonUtil.validateDate; any non-blank message fails the row. The raw period text is
        // passed here, not the parsed number.
        String checkDateStr = CommonUtil.validateDate(CommonUtil.getDateTime(productionDate), guaranteePeriodStr,
                guaranteeUnit, CommonUtil.getDateTime(expiredDate));
        if (!StringUtils.isBlank(checkDateStr)) {
            errorCount++;
            // The row number is added only when no earlier check added it, so a row failing only
            // this check is still listed.
            if (StringUtils.isBlank(errorStr)) {
                errorStr = errorStr + (No_ + 1) + ",";
            }
        }
        // Any failure returns a map with just the two error entries, and nothing is written for
        // the row.
        if (errorCount > 0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("errorCount", errorCount);
            map.put("errorStr", errorStr);
            return map;
        }

        // These fields are set on both paths, overwriting the cached product's values when it is
        // updated.
        product.setBarcode(barcode);
        product.setProductName(productName);
        product.setUnitId(unitId);
        product.setSpecification(specification);
        product.setCategoryId(categoryId);

        product.setBrandId(brandId);
        product.setComment(comment);
        // New products get the employee's business and first shop and product type "0"; the
        // inventory starts at the imported count, and the price record takes the sheet prices with
        // customer price and specials zeroed and specials switched off.
        if (isInsert) {
            product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
            product.setStoreBarcode(storeBarcode);
            product.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
            product.setProductType("0");
            product.setInsertData();

            inventory.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
            inventory.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
            inventory.setInventoryCount(inventoryCount);
            inventory.setInsertData();

            productPrice.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
            productPrice.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
            productPrice.setLatestSalePrice(salePrice);
            productPrice.setLatestPurchasePrice(enterPrice);
            productPrice.setCustomerPrice(BigDecimal.ZERO);
            productPrice.setEnableSpecials("0");
            productPrice.setSpecials(BigDecimal.ZERO);
            productPrice.setSpecialsPeriodCateg("");
            productPrice.setSpecialsPeriodWeek("");
            productPrice.setInsertData();

        } else {

            // For an update, only the two latest prices and the product id are set on
            // productPrice.
            product.setUpdateData();
            // On update, the imported count is added to the stock this dialog last wrote for the
            // product, or else to the stock held by the cached product, so importing the same row
            // twice adds it twice. getInventory must not return null for products loaded from the
            // database.
            Integer cachedCount = inventoryCountMap.get(product.getProductId());
            inventory.setInventoryCount((cachedCount != null ? cachedCount : product.getInventory().getInventoryCount()) + inventoryCount);
            inventory.setProductId(product.getProductId());
            inventory.setUpdateData();
            productPrice.setProductId(product.getProductId());
            productPrice.setLatestSalePrice(salePrice);
            productPrice.setLatestPurchasePrice(enterPrice);
            productPrice.setUpdateData();
        }

        // The stock entry records the imported count, not the new total, for both inserts and
        // updates.
        enterStock.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
        enterStock.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
        enterStock.setEnterCount(inventoryCount);
        enterStock.setEnterMode(1);
        // A supplier is looked up by name on every row and created when missing; it is not kept in
        // a map, so each row that names one costs a query.
        if (StringUtils.isNotBlank(supplierName)) {
            MTRBSupplier supplier = selectSupplierInfoBySupplierName(InformationHelperUtil.getEmployee().getBusinessId(),
                    supplierName);
            if (supplier != null) {
                enterStock.setSupplierId(supplier.getSupplierId());
            } else {
                enterStock.setSupplierId(insertSupplierName(supplierName));
            }
        }
        enterStock.setEnterPrice(enterPrice);
        enterStock.setProductionDate(productionDate);
        enterStock.setGuaranteeUnit(guaranteeUnit);
        enterStock.setGuaranteePeriod(guaranteePeriod);
        enterStock.setExpiredDate(expiredDate);
        // The purchase batch is the current time formatted as yyyyMMddHHmmss, so rows imported
        // within the same second share a batch value.
        enterStock.setPurchaseBatch(format2.format(new Date()));
        enterStock.setInsertData();

        // The keys read back by parseExcel; the stock entry, and on insert also inventory and
        // price, still lack a product id, which parseExcel fills in after the product insert.
        Map<String, Object> paramterMap = new HashMap<String, Object>();
        paramterMap.put("product", product);
        paramterMap.put("inventory", inventory);
        paramterMap.put("enterStock", enterStock);
        paramterMap.put("productPrice", productPrice);
        paramterMap.put("isInsert", isInsert);
        return paramterMap;
    }

}
