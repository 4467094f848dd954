-- Server schema of the staff app (Microsoft SQL Server, database WEB_TIMETRACK_<company code>).
-- Also loaded into H2 (MSSQLServer mode) by the SQL Server stand-in in stubs/sqlserver.
-- Texts the app sends as typed ('' , '9:5', '17-12-2026') go into varchar columns;
-- '2026-12-1 00:00:00.000' style dates and timestamps into datetime columns.

CREATE TABLE company (license_to varchar(200));

CREATE TABLE android_login (usr_id varchar(50), usr_pwd varchar(50), lvl int, name varchar(200),
    loc_cd int, usr_sl int);

CREATE TABLE staf (staf_sl int, staf_nm varchar(200), emp_code varchar(50), loc_cd int);

CREATE TABLE atnd (staf_sl int, log_dt datetime, day_status varchar(20), first_punch datetime,
    last_punch datetime);

CREATE TABLE leave_mst (leave_sl int, leave_nm varchar(100), loc_cd int);

CREATE TABLE lvoucher1 (v_no int, v_dt datetime, loc_cd int, staf_sl int, from_dt datetime,
    to_dt datetime, leave_status varchar(1), status_by int, leave_tp varchar(10),
    reason varchar(500), cont_no varchar(50), email_id varchar(100), v_time datetime,
    s_time varchar(20), leave_sl int);

CREATE TABLE outddor_posting (slno int, loc_cd int, staf_sl int, outdoor_dt datetime,
    in_time varchar(10), out_time varchar(10), reason varchar(500), usr_ent int, ent_dt datetime,
    status varchar(1));

CREATE TABLE manual_posting (staf_sl int, loc_cd int, div_sl int, log_dt datetime,
    log_time varchar(10), log_longitude varchar(50), log_lattitude varchar(50),
    log_location varchar(500), log_note varchar(500), log_img varchar(max), log_status varchar(1));

CREATE TABLE staf_daily_visit (id int IDENTITY(1,1) PRIMARY KEY, staf_sl int, loc_cd int,
    visit_dt varchar(20), visit_stime varchar(10), visit_etime varchar(10),
    visit_longitude varchar(50), visit_lattitude varchar(50), visit_location varchar(500),
    org_name varchar(200), org_address varchar(500), org_cont_prsn varchar(100),
    org_cont varchar(50), org_email varchar(100), visit_status varchar(500),
    visit_closed varchar(1));

CREATE TABLE holiday (hol_dt datetime, hol_nm varchar(100), loc_cd int);
