-- Demo data for WEB_TIMETRACK_DEMO (company code DEMO), loaded into H2 by the SQL Server
-- stand-in (stubs/sqlserver) after src/main/sql/schema.sql. Dates are computed at load time.
-- Logins: DEMO1 / demo1 (Asha Roy, staf_sl 1) and DEMO2 / demo2 (Bikash Das, staf_sl 2).

INSERT INTO company (license_to) VALUES ('Demo Industries Pvt. Ltd.');

INSERT INTO staf (staf_sl, staf_nm, emp_code, loc_cd) VALUES
    (1, 'ASHA ROY', 'E001', 1), (2, 'BIKASH DAS', 'E002', 1);

INSERT INTO android_login (usr_id, usr_pwd, lvl, name, loc_cd, usr_sl) VALUES
    ('DEMO1', 'demo1', 1, 'Asha Roy', 1, 1), ('DEMO2', 'demo2', 2, 'Bikash Das', 1, 2);

INSERT INTO leave_mst (leave_sl, leave_nm, loc_cd) VALUES
    (1, 'CASUAL LEAVE', 1), (2, 'SICK LEAVE', 1), (3, 'EARNED LEAVE', 1);

-- Asha's attendance on the first five days of the current month
INSERT INTO atnd (staf_sl, log_dt, day_status, first_punch, last_punch)
SELECT 1, DATEADD(DAY, d, m), s,
       CASE WHEN s IN ('PRESENT', 'HALFDAY') THEN DATEADD(MINUTE, 9 * 60 + 5, DATEADD(DAY, d, m)) END,
       CASE WHEN s = 'PRESENT' THEN DATEADD(MINUTE, 18 * 60 + 10, DATEADD(DAY, d, m))
            WHEN s = 'HALFDAY' THEN DATEADD(MINUTE, 13 * 60 + 30, DATEADD(DAY, d, m)) END
FROM (SELECT CAST(DATE_TRUNC('MONTH', CURRENT_DATE) AS TIMESTAMP) AS m) b
CROSS JOIN (VALUES (0, 'PRESENT'), (1, 'PRESENT'), (2, 'HALFDAY'), (3, 'LEAVEDAY'), (4, 'ABSENT')) v (d, s);

-- her approved casual leave for the fourth day of the month
INSERT INTO lvoucher1 (v_no, v_dt, loc_cd, staf_sl, from_dt, to_dt, leave_status, status_by, leave_tp,
    reason, cont_no, email_id, v_time, s_time, leave_sl)
SELECT 1, DATEADD(HOUR, 10, m), 1, 1, DATEADD(DAY, 3, m), DATEADD(DAY, 3, m), 'A', 2, 'N',
       'FAMILY FUNCTION', '9800000001', 'asha@example.com', DATEADD(HOUR, 10, m), '', 1
FROM (SELECT CAST(DATE_TRUNC('MONTH', CURRENT_DATE) AS TIMESTAMP) AS m) b;

-- holidays of location 1 in the current year
INSERT INTO holiday (hol_dt, hol_nm, loc_cd)
SELECT CAST(CONCAT(YEAR(CURRENT_DATE), d) AS TIMESTAMP), n, 1
FROM (VALUES ('-01-26', 'REPUBLIC DAY'), ('-08-15', 'INDEPENDENCE DAY')) v (d, n);
